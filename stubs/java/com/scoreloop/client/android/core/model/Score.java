/*
 * Stand-in for the Scoreloop leaderboard SDK, which is not in this repository. It reaches no
 * server: see ScoreloopManager.
 */
package com.scoreloop.client.android.core.model;

import java.util.Map;

public class Score {
    private final Double result;
    private Double minorResult;
    private Integer mode;

    public Score(Double result, Map<String, Object> context) {
        this.result = result;
    }

    public Double getResult() {
        return result;
    }

    public Double getMinorResult() {
        return minorResult;
    }

    public void setMinorResult(Double minorResult) {
        this.minorResult = minorResult;
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }
}
