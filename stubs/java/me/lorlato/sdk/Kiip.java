/*
 * Stand-in for the Kiip rewards SDK (me.lorlato.sdk), which is not in this repository. It reaches no
 * server: sessions answer at once, and a saved moment answers with a Poptart for that moment, shown
 * as a plain dialog. Logs with tag "Kiip".
 */
package me.lorlato.sdk;

import android.app.Application;
import android.util.Log;

public class Kiip {
    private static final String TAG = "Kiip";

    public interface Callback {
        void onFinished(Kiip kiip, Poptart poptart);

        void onFailed(Kiip kiip, Exception exception);
    }

    public interface OnSwarmListener {
        void onSwarm(Kiip kiip, String momentId);
    }

    public interface OnContentListener {
        void onContent(Kiip kiip, String content, int quantity, String transactionId, String signature);
    }

    private static Kiip instance;

    private OnSwarmListener onSwarmListener;
    private OnContentListener onContentListener;

    private Kiip() {
    }

    public static Kiip init(Application application, String appKey, String appSecret) {
        return new Kiip();
    }

    public static void setInstance(Kiip kiip) {
        instance = kiip;
    }

    public static Kiip getInstance() {
        return instance;
    }

    public void setOnSwarmListener(OnSwarmListener listener) {
        onSwarmListener = listener;
    }

    public void setOnContentListener(OnContentListener listener) {
        onContentListener = listener;
    }

    public void startSession(Callback callback) {
        Log.i(TAG, "session started");
        callback.onFinished(this, null);
    }

    public void endSession(Callback callback) {
        Log.i(TAG, "session ended");
        callback.onFinished(this, null);
    }

    public void saveMoment(String momentId, Callback callback) {
        Log.i(TAG, "moment saved " + momentId);
        callback.onFinished(this, new Poptart(momentId));
    }
}
