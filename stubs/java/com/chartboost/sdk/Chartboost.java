/*
 * Stand-in for the Chartboost interstitial SDK, which is not in this repository. It fetches no ads:
 * an interstitial is a plain full-screen placeholder laid over the activity, shown when the
 * delegate allows it and closed by the back key. Logs with tag "Chartboost".
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Chartboost {
    private static final String TAG = "Chartboost";
    private static final String DEFAULT_LOCATION = "Default";

    private static Chartboost sharedChartboost;

    private Activity activity;
    private ChartboostDelegate delegate;
    /** The interstitial on screen, or null. */
    private View interstitial;

    public static synchronized Chartboost sharedChartboost() {
        if (sharedChartboost == null) {
            sharedChartboost = new Chartboost();
        }
        return sharedChartboost;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
        interstitial = null;
    }

    public void startSession() {
        Log.i(TAG, "session started");
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void showInterstitial() {
        if (!delegate.shouldDisplayInterstitial(DEFAULT_LOCATION)) {
            return;
        }
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));
        view.setTextColor(Color.WHITE);
        view.setTextSize(48);
        view.setText("Ad");
        // Takes the touches, so the game underneath gets none while it is shown.
        view.setClickable(true);
        activity.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        interstitial = view;
        delegate.didShowInterstitial(DEFAULT_LOCATION);
    }

    public void cacheInterstitial(String location) {
        if (delegate.shouldRequestInterstitial(location)) {
            delegate.didCacheInterstitial(location);
        }
    }

    /** Closes a shown interstitial; returns whether there was one. */
    public boolean onBackPressed() {
        if (interstitial == null) {
            return false;
        }
        ((ViewGroup) interstitial.getParent()).removeView(interstitial);
        interstitial = null;
        delegate.didDismissInterstitial(DEFAULT_LOCATION);
        return true;
    }
}
