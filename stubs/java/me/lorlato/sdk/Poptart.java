/*
 * Stand-in for the Kiip rewards SDK (me.lorlato.sdk), which is not in this repository. A Poptart is
 * a plain dialog that names its moment.
 */
package me.lorlato.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class Poptart {

    public interface OnShowListener {
        void onShow(Poptart poptart);
    }

    public interface OnDismissListener {
        void onDismiss(Poptart poptart);
    }

    private final String momentId;
    private final Notification notification = new Notification();
    private OnDismissListener onDismissListener;
    private Object tag;
    private Dialog dialog;

    Poptart(String momentId) {
        this.momentId = momentId;
    }

    public Notification getNotification() {
        return notification;
    }

    /** This stand-in's Poptarts carry no modal. */
    public Modal getModal() {
        return null;
    }

    /** This stand-in's Poptarts take no show listener of their own. */
    public OnShowListener getOnShowListener() {
        return null;
    }

    public OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void show(Activity activity, boolean animated) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Reward")
                .setMessage("You earned a reward: " + momentId)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface shown) {
                dismissed();
            }
        });
        dialog.show();
    }

    public void cancel() {
        cancel(true);
    }

    public void cancel(boolean animated) {
        if (dialog != null && dialog.isShowing()) {
            // The dialog reports its dismissal later; the listener set now is told at once instead.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dismissed();
        }
    }

    private void dismissed() {
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }
}
