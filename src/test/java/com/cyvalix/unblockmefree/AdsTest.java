/*
 * Checks the ad entry points that native code calls as statics on UnblockMeFree: showing and
 * hiding the banner, the banner's load and dismiss callbacks, and how often interstitials appear.
 * Each entry point posts its work to the main thread, so every call is followed by idle() before
 * its effect is asserted. Results are read from the banner view, the GL view's focus and lines
 * logged under the "ubm" and "ChartboostManager" tags.
 */
package com.cyvalix.unblockmefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvalix.unblockmefree.admob.AdMobManager;
import com.google.ads.AdView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

public class AdsTest extends ActivityHarness {

  private View banner() {
    // The banner is the main layout's second child, the same index StartTest checks to be an
    // AdView.
    return ((RelativeLayout) activity.findViewById(R.id.layout_main)).getChildAt(1);
  }

  @Test
  public void bannerShowsAndHides() {
    UnblockMeFree.showAds(false);
    idle();
    assertEquals(View.VISIBLE, banner().getVisibility());
    UnblockMeFree.hideAds(false);
    idle();
    assertEquals(View.GONE, banner().getVisibility());

    UnblockMeFree.showAds(false);
    idle();
    // No frame is drawn while the choreographer is paused, so the slide cannot end.
    ShadowChoreographer.setPaused(true);
    UnblockMeFree.hideAds(true);
    idle();
    assertEquals(View.VISIBLE, banner().getVisibility());
    ShadowChoreographer.setPaused(false);
    // Unpausing and moving the main looper 300 ms ahead lets the slide run to its end, which is
    // when the banner becomes GONE.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    assertEquals(View.GONE, banner().getVisibility());
  }

  @Test
  public void loadedAdReachesNativeAndDismissedAdScreenRefocusesTheGame() {
    // The banner loaded during startActivity, so its arrival is already logged before the test
    // does anything.
    assertTrue(log("ubm").contains("nativeAdReceived"));

    View glView = activity.getOpenGLView();
    UnblockMeFree.showAds(false);
    idle();
    // Putting focus on the banner takes it from the GL view, so the last assertion shows that
    // onDismissScreen gave focus back.
    banner().setFocusableInTouchMode(true);
    banner().requestFocus();
    assertFalse(glView.isFocused());
    AdMobManager.getInstance().onDismissScreen((AdView) banner());
    assertTrue(glView.isFocused());
  }

  /** Gives how many interstitials these requests showed. */
  private int interstitialsAfter(int requests) {
    // The log holds every line of the test, so the count taken before the requests is subtracted
    // and earlier shows are not counted again.
    int before = Collections.frequency(log("ChartboostManager"), "INTERSTITIAL 'Default' SHOWN");
    for (int i = 0; i < requests; i++) {
      UnblockMeFree.cbShowInterstitial();
    }
    idle();
    return Collections.frequency(log("ChartboostManager"), "INTERSTITIAL 'Default' SHOWN") - before;
  }

  private void pressBack() {
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    idle();
  }

  @Test
  public void fifthRequestShowsAnInterstitialThatBackCloses() {
    // The request count carries across calls: four requests show nothing, and one more makes the
    // fifth, which shows one.
    assertEquals(0, interstitialsAfter(4));
    assertEquals(1, interstitialsAfter(1));

    pressBack();
    assertTrue(log("ChartboostManager").contains("INTERSTITIAL 'Default' DISMISSED"));
    assertFalse(activity.isFinishing());
    pressBack();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void noInterstitialWithinFiveMinutesOrOverAKiipPopup() {
    assertEquals(1, interstitialsAfter(5));
    pressBack();
    // No clock time passes here, so ten more requests straight after a shown interstitial show
    // none.
    assertEquals(0, interstitialsAfter(10));

    controller.pause().stop().start().resume();
    UnblockMeFree.kiipUnlockAchievement("moment");
    assertEquals(0, interstitialsAfter(10));
  }
}
