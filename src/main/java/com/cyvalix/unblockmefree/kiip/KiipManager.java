/*
 * Singleton that starts the Kiip SDK, runs one session per activity and sends the Poptarts the SDK
 * returns to a KiipFragmentHelper, which shows them one at a time. init must run first, because it
 * installs the shared default queue and the SDK instance that startSession, endSession and
 * onSaveMoment fetch through Kiip.getInstance. startSession builds a new helper for the activity,
 * registers this object for show and dismiss events, and then starts the SDK session. The show and
 * dismiss callbacks keep mIsKiipBeingDisplayed current, and onContent passes each reward's
 * quantity to UnblockMeFree.nativeContentReceived.
 */
package com.cyvalix.unblockmefree.kiip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.cyvalix.unblockmefree.UnblockMeFree;

import java.util.LinkedList;

import me.lorlato.sdk.Kiip;
import me.lorlato.sdk.Modal;
import me.lorlato.sdk.Notification;
import me.lorlato.sdk.Poptart;

public class KiipManager implements Poptart.OnShowListener,
        Poptart.OnDismissListener, Notification.OnShowListener,
        Notification.OnClickListener, Notification.OnDismissListener,
        Modal.OnShowListener, Modal.OnDismissListener, Kiip.OnSwarmListener,
        Kiip.OnContentListener {

    /**
     * Created eagerly, and all state below belongs to it, so every caller shares one helper and
     * one activity reference.
     */
    private static final KiipManager instance = new KiipManager();

    private static final String TAG = "KiipManager";

	private static final String APP_KEY = "YOUR_KIIP_APP_KEY";
	private static final String APP_SECRET = "YOUR_KIIP_APP_SECRET";

    /**
     * Replaced on each startSession and null until the first one; endSession, onPoptart and the
     * onSaveMoment callback all use it.
     */
    private KiipFragmentHelper mKiipHelper = null;
    private Application mApplication = null;
    private Activity mActivity = null;

    /**
     * Set true by onShow(Poptart) and false by onDismiss(Poptart).
     */
    private boolean mIsKiipBeingDisplayed = false;

    public static KiipManager getInstance() {
        return instance;
    }

    // Helpers
    public void init(Application application) {
        mApplication = application;
        // Every KiipFragmentHelper's getQueue returns this queue in preference to its own, so
        // Poptarts queued by one session's helper stay visible to helpers made by later
        // startSession calls.
        KiipFragmentHelper.setDefaultQueue(new LinkedList<Poptart>());

        // Set up Kiip!
        String android_id = Settings.Secure.getString(mApplication.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.d(TAG, "Android Device ID " + android_id);
        // setInstance stores the SDK object so later Kiip.getInstance calls return it, and the
        // listeners are registered on that same object so swarm and reward events reach this
        // manager.
        Kiip kiip = Kiip.init(mApplication, APP_KEY, APP_SECRET);
        Kiip.setInstance(kiip);
        kiip.setOnSwarmListener(this);
        kiip.setOnContentListener(this);
    }

    public void startSession(Activity activity) {
        // Set up the Kiip Manager
        mActivity = activity;

        // A new helper is made for each session, with attach and create called in lifecycle order;
        // onCreate only allocates the helper's private queue, which getQueue ignores while the
        // default queue is set.
        mKiipHelper = new KiipFragmentHelper();
        mKiipHelper.onAttach(mActivity);
        mKiipHelper.onCreate(null);
        // The listeners are set before onStart, so a Poptart it shows again is reported to onShow.
        mKiipHelper.setOnShowListener(this);
        mKiipHelper.setOnDismissListener(this);
        // onStart pauses the head of the shared queue, if there is one, and shows it again without
        // animation on this activity, so a Poptart left from an earlier session reappears here.
        mKiipHelper.onStart();

        // The Poptart returned when the session starts goes through onPoptart to the helper;
        // showPoptart ignores null, so a start that returns no Poptart shows nothing.
        Kiip.getInstance().startSession(new Kiip.Callback() {
            @Override
            public void onFailed(Kiip manager, Exception exception) {
                Log.e(TAG, "Failed to start session", exception);
            }

            @Override
            public void onFinished(Kiip manager, Poptart poptart) {
                getInstance().onPoptart(poptart);
                Log.d(TAG, "Finished start session");
            }
        });

    }

    public void endSession() {
        // onStop pauses the head Poptart only when its tag equals the hash of the helper's current
        // activity, and leaves it queued for the next onStart.
        mKiipHelper.onStop();
        Kiip.getInstance().endSession(new Kiip.Callback() {
            @Override
            public void onFailed(Kiip manager, Exception exception) {
                Log.e(TAG, "Failed to end session", exception);
            }

            @Override
            public void onFinished(Kiip manager, Poptart poptart) {
                Log.d(TAG, "Finished end session");
            }
        });
    }

    public void onSaveMoment(final String momentId) {
        // Null or empty moment IDs return before any SDK call.
        if (TextUtils.isEmpty(momentId)) {
            return;
        }
        // The callback runs later and reads mKiipHelper at that time, so it uses the helper of the
        // latest startSession, which may differ from the one current when the moment was saved.
        Kiip.getInstance().saveMoment(momentId, new Kiip.Callback() {
            public void onFinished(Kiip manager, Poptart poptart) {
                Log.d(TAG, "Moment saved poptart = " + poptart);
                mKiipHelper.showPoptart(poptart);
            }

            public void onFailed(Kiip manager, Exception exception) {
                Log.e(TAG, "Failed to save moment " + momentId, exception);
            }
        });
    }

    public boolean isKiipBeingDisplayed() {
        return mIsKiipBeingDisplayed;
    }

    public void onException(Exception exception) {
        // The dialog is built on the activity from the latest startSession, and the exception's
        // message becomes its text.
        Dialog alert = new AlertDialog.Builder(mActivity)
                .setTitle("Error")
                .setMessage(exception.getMessage())
                .setNegativeButton(android.R.string.ok, null).create();
        alert.show();
    }

    public void onPoptart(Poptart poptart) {
        Log.d(TAG, "onPoptart()");
        // showPoptart appends the Poptart and shows it at once only when the queue was empty;
        // otherwise it waits until the ones ahead of it are dismissed.
        mKiipHelper.showPoptart(poptart);
    }

    @Override
    public void onShow(Poptart poptart) {
        Log.d(TAG, "Poptart#onShow");
        mIsKiipBeingDisplayed = true;
        // Registers this manager on the Poptart's notification and modal, each only if present, so
        // their show, click and dismiss events reach the logging handlers below.
        Notification notification = poptart.getNotification();
        Modal modal = poptart.getModal();
        if (notification != null) {
            notification.setOnShowListener(this);
            notification.setOnClickListener(this);
            notification.setOnDismissListener(this);
        }
        if (modal != null) {
            modal.setOnShowListener(this);
            modal.setOnDismissListener(this);
        }
    }

    @Override
    public void onDismiss(Poptart poptart) {
        Log.d(TAG, "Poptart#onDismiss");
        // The helper calls this before it removes the dismissed Poptart and shows the next one, so
        // the flag reads false briefly between two queued Poptarts.
        mIsKiipBeingDisplayed = false;
    }

    // Events:
    @Override
    public void onSwarm(Kiip manager, String momentId) {
        Log.d(TAG, "onSwarm id=" + momentId);
    }

    /** Called when you earn a reward. */
    @Override
    public void onContent(Kiip manager, String name, int quantity, String transactionId, String signature) {
        Log.d(TAG, "You have been rewarded with "
                + "content="
                + name
                + " quantity="
                + quantity
                + " transactionId="
                + transactionId
                + " signature="
                + signature);

        // Log the reward message.
        toast("You have been rewarded with " + quantity + " " + name + "s");

        // Only the quantity reaches the game; the name, transaction ID and signature are only
        // logged.
        UnblockMeFree.nativeContentReceived(quantity);
    }

    private void toast(String message) {
        Log.v(TAG, message);
        // FLAG_DEBUGGABLE is set in the application flags for debuggable builds; the message is
        // logged at verbose level either way.
        boolean debuggable = (0 != (mApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (debuggable) {
        }
    }

	// Notification.OnShowListener
	@Override public void onShow(Notification notification) {
		Log.d(TAG, "Notification#onShow");
	}

	// Notification.OnClickListener
	@Override public void onClick(Notification notification) {
		Log.d(TAG, "Notification#onClick");
	}

	// Notification.OnDismissListener
	@Override public void onDismiss(Notification notification) {
		Log.d(TAG, "Notification#onDismiss");
	}

	// Modal.OnShowListener
	@Override public void onShow(Modal modal) {
		Log.d(TAG, "Modal#onShow");
	}

	// Modal.OnDismissListener
	@Override public void onDismiss(Modal modal) {
		Log.d(TAG, "Modal#onDismiss");
	}

}
