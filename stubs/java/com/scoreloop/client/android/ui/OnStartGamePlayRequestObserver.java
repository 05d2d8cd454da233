/*
 * Stand-in for the Scoreloop leaderboard SDK, which is not in this repository. It reaches no
 * server: see ScoreloopManager.
 */
package com.scoreloop.client.android.ui;

public interface OnStartGamePlayRequestObserver {
    void onStartGamePlayRequest(Integer mode);
}
