/*
 * Stand-in for the Scoreloop leaderboard SDK, which is not in this repository. It reaches no
 * server: see ScoreloopManager.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;

/** The dashboard's entry screen: a plain, empty activity here. */
public class EntryScreenActivity extends Activity {
}
