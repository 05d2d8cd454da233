/*
 * Stand-in for the AdMob banner SDK (com.google.ads), which is not in this repository. It fetches
 * no ads: the banner is a plain placeholder in one solid colour with the word "Ad", and loadAd
 * answers onReceiveAd on the main thread.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private AdListener listener = null;

    public AdView(Activity activity, AdSize adSize, String publisherId) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setWidth(Math.round(adSize.width * density));
        setHeight(Math.round(adSize.height * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        setTextColor(Color.WHITE);
        setText("Ad");
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onReceiveAd(AdView.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
