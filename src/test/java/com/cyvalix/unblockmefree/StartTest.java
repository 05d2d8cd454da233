/*
 * Checks what a normal start leaves behind. The main layout is the content view and holds both the
 * GL view and a banner that starts INVISIBLE, and each service logs that it has started. It also
 * checks that the score observer is unset while the activity is paused and set again on resume.
 */
package com.cyvalix.unblockmefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;

public class StartTest extends ActivityHarness {

  @Test
  public void startShowsTheGameWithAHiddenBannerAndStartsTheServices() {
    RelativeLayout main = (RelativeLayout) activity.findViewById(R.id.layout_main);
    // Both the view found by id and the content view must be the same instance, not just equal.
    assertSame(main, shadowOf(activity).getContentView());
    Cocos2dxGLSurfaceView glView = (Cocos2dxGLSurfaceView) activity.findViewById(R.id.unblockme_gl_surfaceview);
    assertSame(glView, activity.getOpenGLView());
    assertSame(main, glView.getParent());
    View banner = main.getChildAt(1);
    assertTrue(banner instanceof AdView);
    assertEquals(View.INVISIBLE, banner.getVisibility());

    assertTrue(log("Scoreloop").contains("achievements loaded"));
    assertTrue(log("KiipManager").contains("Finished start session"));
    assertTrue(log("Chartboost").contains("session started"));
    assertTrue(log("mcinterface").contains("setmyinterfaceP3 UnblockMeFree 2"));
  }

  @Test
  public void pauseUnsetsTheScoreObserverAndResumeSetsItAgain() {
    controller.pause();
    UnblockMeFree.postScore(3, 1000, 0);
    idle();
    // The missing line shows that no observer was told while paused; the same call after resume
    // logs it.
    assertFalse(log("Scoreloop").contains("score submitted, observer told"));

    controller.resume();
    UnblockMeFree.postScore(3, 1000, 0);
    idle();
    assertTrue(log("Scoreloop").contains("score submitted, observer told"));
  }
}
