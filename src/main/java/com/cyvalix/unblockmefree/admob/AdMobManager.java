/*
 * Manages one AdMob banner for the game activity as a process-wide singleton. onCreate builds the
 * banner, pins it to the bottom centre of the main layout, registers this object as its listener
 * and starts loading it hidden. onDisplayAds then shows or hides it, optionally with a slide, and
 * onDestroy releases it. When an ad arrives, the listener passes a notification to native code
 * through the activity's OpenGL view, and when a full-screen ad closes it returns focus there.
 */
package com.cyvalix.unblockmefree.admob;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.cyvalix.unblockme.UnblockMe;
import com.cyvalix.unblockmefree.R;
import com.cyvalix.unblockmefree.UnblockMeFree;

public class AdMobManager implements AdListener {
  private static final String TAG = "AdMobManager";
  /**
   * Created eagerly, so getInstance never returns null. The same object outlives the activity and
   * is rebound by each onCreate.
   */
  private static final AdMobManager instance = new AdMobManager(); 

  public static AdMobManager getInstance() { return instance; }

  private final static String PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";

  /**
   * Set in onCreate and used by the listener callbacks, which assume it is non-null.
   */
  private UnblockMe mActivity = null;
  private AdView mAdView = null;

  public void onCreate(UnblockMe activity) {
    mActivity = activity;
    RelativeLayout mainLayout = mActivity.findViewById(R.id.layout_main);

    // create the ad and initialize it
    mAdView = new AdView(mActivity, AdSize.BANNER, PUBLISHER_ID);
    RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, 
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

    mainLayout.addView(mAdView, adLayoutParams);
    mAdView.setAdListener(this);
    // INVISIBLE rather than GONE keeps the banner's space in the layout while the first ad loads,
    // until onDisplayAds shows it.
    mAdView.setVisibility(View.INVISIBLE);
    mAdView.loadAd(new AdRequest());
  }

  public void onDestroy() {
    if (mAdView != null) {
      mAdView.destroy();
      mAdView = null;
    }
  }

  public void onDisplayAds(boolean visible, boolean animated) {
    // mAdView is null before onCreate and after onDestroy, so requests made then are ignored.
    if (mAdView == null) 
      return;

    if (visible) {
      Log.d(TAG, "Ad being displayed");
      // A hide slide still running is dropped without its end listener, which would otherwise make
      // the banner GONE after this show.
      if (mAdView.getAnimation() != null) {
        mAdView.getAnimation().setAnimationListener(null);
        mAdView.clearAnimation();
      }

      if (animated) {
        // Y runs from 1.0 to 0.0 of the banner's own height. A 50-pixel banner starts 50 pixels
        // below its place and slides up to it over 300 ms.
        TranslateAnimation animation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);                                    
        animation.setDuration(300);                 
        mAdView.startAnimation(animation); 
      }
      
      // Visibility is set at once; the animation only moves the view that is already visible.
      mAdView.setVisibility(View.VISIBLE);
    }
    else {
      Log.d(TAG, "Ad being hidden");

      if (animated) {
        // The reverse slide runs Y from 0.0 to 1.0 of the height, so it ends fully below the
        // banner's place.
        TranslateAnimation animation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);                                    
        animation.setDuration(300);                 
        animation.setAnimationListener(new Animation.AnimationListener() {
          @Override public void onAnimationStart(Animation anim) {}
          @Override public void onAnimationRepeat(Animation anim) {}
          @Override public void onAnimationEnd(Animation anim) {
            // GONE is set only when the slide ends, so the banner stays visible while it moves. A
            // show that interrupts the slide detaches this listener first.
            mAdView.setVisibility(View.GONE);
          }               
        });
        mAdView.startAnimation(animation);              
      }
      else {
        mAdView.setVisibility(View.GONE);         
      }
    }
  }

  @Override
  public void onReceiveAd(Ad ad) {
    Log.d(TAG, "onReceiveAd(), x=" + mAdView.getLeft() + ", y=" + mAdView.getTop() 
        + ", w=" + mAdView.getWidth() +", h=" + mAdView.getHeight());
    // The native callback goes onto the OpenGL view's event queue instead of being called directly
    // from this listener.
    mActivity.getOpenGLView().queueEvent(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "Calling nativeAdReceived()");
        UnblockMeFree.nativeAdReceived();
      }
    });
  }

  @Override
  public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
  }

  @Override
  public void onDismissScreen(Ad ad) {
    // Returns input focus to the game view after a full-screen ad closes.
    mActivity.getOpenGLView().requestFocus();
  }

  @Override
  public void onLeaveApplication(Ad ad) {
  }
  
  @Override
  public void onPresentScreen(Ad ad) {
  }
}
