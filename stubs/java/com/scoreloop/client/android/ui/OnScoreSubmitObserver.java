/*
 * Stand-in for the Scoreloop leaderboard SDK, which is not in this repository. It reaches no
 * server: see ScoreloopManager.
 */
package com.scoreloop.client.android.ui;

public interface OnScoreSubmitObserver {
    void onScoreSubmit(int status, Exception error);
}
