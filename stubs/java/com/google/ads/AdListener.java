/*
 * Stand-in for the AdMob banner SDK (com.google.ads), which is not in this repository. It fetches
 * no ads: see AdView.
 */
package com.google.ads;

public interface AdListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
