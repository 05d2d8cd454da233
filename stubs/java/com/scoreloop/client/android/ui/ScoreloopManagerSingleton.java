/*
 * Stand-in for the Scoreloop leaderboard SDK, which is not in this repository. It reaches no
 * server: see ScoreloopManager.
 */
package com.scoreloop.client.android.ui;

public class ScoreloopManagerSingleton {
    private static ScoreloopManager manager;

    /** The one manager of the process. */
    public static synchronized ScoreloopManager get() {
        if (manager == null) {
            manager = new ScoreloopManager();
        }
        return manager;
    }
}
