/*
 * Stand-in for the Kiip rewards SDK (me.lorlato.sdk), which is not in this repository. It keeps the
 * listeners it is given.
 */
package me.lorlato.sdk;

public class Notification {

    public interface OnShowListener {
        void onShow(Notification notification);
    }

    public interface OnClickListener {
        void onClick(Notification notification);
    }

    public interface OnDismissListener {
        void onDismiss(Notification notification);
    }

    private OnShowListener onShowListener;
    private OnClickListener onClickListener;
    private OnDismissListener onDismissListener;

    public void setOnShowListener(OnShowListener listener) {
        onShowListener = listener;
    }

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }
}
