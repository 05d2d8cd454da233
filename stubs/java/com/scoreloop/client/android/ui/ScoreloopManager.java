/*
 * Stand-in for the Scoreloop leaderboard SDK, which is not in this repository. It reaches no
 * server: achievements load at once, the terms of service are asked with a plain dialog, and awards
 * and scores are recorded and logged with tag "Scoreloop".
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.core.model.Score;

import java.util.HashSet;
import java.util.Set;

public class ScoreloopManager {
    private static final String TAG = "Scoreloop";

    private boolean achievementsLoaded = false;
    /** Null until the user has answered the terms of service. */
    private Boolean termsAccepted = null;
    private final Set<String> awards = new HashSet<String>();
    private OnScoreSubmitObserver scoreSubmitObserver = null;

    public boolean hasLoadedAchievements() {
        return achievementsLoaded;
    }

    public void loadAchievements(Continuation<Boolean> continuation) {
        achievementsLoaded = true;
        Log.i(TAG, "achievements loaded");
        if (continuation != null) {
            continuation.withValue(true, null);
        }
    }

    /**
     * Asks on the first call; later calls answer the recorded choice at once.
     */
    public void askUserToAcceptTermsOfService(Activity activity, final Continuation<Boolean> continuation) {
        if (termsAccepted != null) {
            continuation.withValue(termsAccepted, null);
            return;
        }
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                termsAccepted = which == DialogInterface.BUTTON_POSITIVE;
                Log.i(TAG, "terms of service accepted=" + termsAccepted);
                continuation.withValue(termsAccepted, null);
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle("Terms of service")
                .setMessage("Accept the terms of service to use leaderboards and achievements.")
                .setCancelable(false)
                .setPositiveButton("Accept", answer)
                .setNegativeButton("Decline", answer)
                .show();
    }

    public boolean userRejectedTermsOfService(Continuation<Boolean> continuation) {
        return Boolean.FALSE.equals(termsAccepted);
    }

    public void achieveAward(String awardId, boolean showToast, boolean submitNow) {
        boolean isNew = awards.add(awardId);
        Log.i(TAG, "achieveAward " + awardId + (isNew ? "" : " (already achieved)"));
    }

    public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
        scoreSubmitObserver = observer;
    }

    public void onGamePlayEnded(Score score, Boolean showDialog) {
        Log.i(TAG, "score result=" + score.getResult() + " minorResult=" + score.getMinorResult()
                + " mode=" + score.getMode());
        if (scoreSubmitObserver != null) {
            Log.i(TAG, "score submitted, observer told");
            // Status 0: submitted, with no error.
            scoreSubmitObserver.onScoreSubmit(0, null);
        }
    }
}
