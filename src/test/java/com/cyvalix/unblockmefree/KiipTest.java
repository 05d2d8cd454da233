/*
 * Checks reward popups. A moment saved through kiipUnlockAchievement becomes an alert dialog whose
 * message names the moment. Popups wait in a queue so that only one shows at a time, and they are
 * hidden and shown again as the activity stops and restarts. Popups are read from Robolectric's
 * shown dialogs, kept only while still showing, and the tests use the queue that
 * KiipFragmentHelper.getDefaultQueue() holds for the app. Two tests call KiipManager's content and
 * exception callbacks directly.
 */
package com.cyvalix.unblockmefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.cyvalix.unblockmefree.kiip.KiipFragmentHelper;
import com.cyvalix.unblockmefree.kiip.KiipManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.lorlato.sdk.Kiip;
import me.lorlato.sdk.Poptart;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class KiipTest extends ActivityHarness {

  /**
   * ShadowDialog also remembers dismissed dialogs, so isShowing keeps only the popups still up.
   */
  private static List<String> shownRewards() {
    List<String> shown = new ArrayList<String>();
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing()) {
        shown.add(shadowOf((AlertDialog) dialog).getMessage().toString());
      }
    }
    return shown;
  }

  /**
   * Dismissing the shown popup and then idling lets the next queued one, if any, appear.
   */
  private static void dismissShown() {
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
    }
    idle();
  }

  /** A helper hosted by the started activity, drawing from the queue the app shares. */
  private KiipFragmentHelper hostedHelper() {
    // onAttach and onCreate are called by hand, in lifecycle order, so the helper is bound to the
    // activity that the harness started.
    KiipFragmentHelper helper = new KiipFragmentHelper();
    helper.onAttach(activity);
    helper.onCreate(null);
    return helper;
  }

  @Test
  public void momentShowsItsPoptartAndAnEmptyIdIsIgnored() {
    // An empty moment id shows nothing, even after the looper has run.
    UnblockMeFree.kiipUnlockAchievement("");
    idle();
    assertEquals(Collections.emptyList(), shownRewards());

    UnblockMeFree.kiipUnlockAchievement("moment");
    idle();
    assertEquals(Arrays.asList("You earned a reward: moment"), shownRewards());
  }

  @Test
  public void queuedPoptartsShowOneAtATime() {
    UnblockMeFree.kiipUnlockAchievement("first");
    UnblockMeFree.kiipUnlockAchievement("second");
    idle();
    // Both moments are saved before idling, yet only the first one's popup is up; the second waits
    // in the queue.
    assertEquals(Arrays.asList("You earned a reward: first"), shownRewards());

    dismissShown();
    assertEquals(Arrays.asList("You earned a reward: second"), shownRewards());
    dismissShown();
    assertEquals(Collections.emptyList(), shownRewards());
  }

  @Test
  public void cancelledPoptartNeverShowsAndAddedOnesWaitTheirTurn() {
    UnblockMeFree.kiipUnlockAchievement("first");
    UnblockMeFree.kiipUnlockAchievement("second");
    idle();
    // The third moment is saved through Kiip directly rather than the entry point, so its popup is
    // only collected by the callback and is then added to the helper by hand.
    final List<Poptart> third = new ArrayList<Poptart>();
    Kiip.getInstance().saveMoment("third", new Kiip.Callback() {
      public void onFinished(Kiip kiip, Poptart poptart) {
        third.add(poptart);
      }

      public void onFailed(Kiip kiip, Exception exception) {
      }
    });
    KiipFragmentHelper helper = hostedHelper();
    helper.addAll(third);
    // Queue index 1 holds "second", which is waiting, not shown; cancelling it leaves the shown
    // "first" in place.
    helper.cancelPoptart(KiipFragmentHelper.getDefaultQueue().get(1));
    assertEquals(Arrays.asList("You earned a reward: first"), shownRewards());

    // Cancelling the shown "first" at index 0 moves on to "third", which shows that "second" left
    // the queue.
    helper.cancelPoptart(KiipFragmentHelper.getDefaultQueue().get(0));
    idle();
    assertEquals(Arrays.asList("You earned a reward: third"), shownRewards());
  }

  @Test
  public void stoppingTheActivityPausesTheShownPoptartAndStartingShowsItAgain() {
    UnblockMeFree.kiipUnlockAchievement("moment");
    idle();

    controller.pause().stop();
    idle();
    // Stopping hides the popup but keeps it queued, as the queue size of one shows, so the restart
    // can show it again.
    assertEquals(Collections.emptyList(), shownRewards());
    assertEquals(1, KiipFragmentHelper.getDefaultQueue().size());

    controller.restart();
    idle();
    assertEquals(Arrays.asList("You earned a reward: moment"), shownRewards());
  }

  @Test
  public void rewardQuantityReachesNative() {
    // The quantity 3 passed to onContent is what reaches native code as numLevels.
    KiipManager.getInstance().onContent(Kiip.getInstance(), "level", 3, "transaction", "signature");
    assertTrue(log("ubm").contains("nativeContentReceived numLevels=3"));
  }

  @Test
  public void exceptionShowsAnErrorDialog() {
    // The exception's message becomes the text of an alert dialog.
    KiipManager.getInstance().onException(new Exception("No connection"));
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals("No connection", shadowOf(dialog).getMessage().toString());
  }
}
