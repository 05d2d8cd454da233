/*
 * Stand-in for the Scoreloop leaderboard SDK, which is not in this repository. It reaches no
 * server: see ScoreloopManager.
 */
package com.scoreloop.client.android.core.model;

public interface Continuation<T> {
    void withValue(T value, Exception exception);
}
