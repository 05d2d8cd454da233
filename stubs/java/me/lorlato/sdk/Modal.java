/*
 * Stand-in for the Kiip rewards SDK (me.lorlato.sdk), which is not in this repository. It keeps the
 * listeners it is given.
 */
package me.lorlato.sdk;

public class Modal {

    public interface OnShowListener {
        void onShow(Modal modal);
    }

    public interface OnDismissListener {
        void onDismiss(Modal modal);
    }

    private OnShowListener onShowListener;
    private OnDismissListener onDismissListener;

    public void setOnShowListener(OnShowListener listener) {
        onShowListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }
}
