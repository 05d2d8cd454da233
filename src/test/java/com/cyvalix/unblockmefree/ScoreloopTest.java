/*
 * Checks the leaderboard entry points. The social dashboard asks for acceptance of the terms of
 * service first, and awards and scores are verified through lines logged under the "Scoreloop"
 * tag. ActivityHarness clears the stored terms answer before each test, so every test starts
 * unanswered.
 */
package com.cyvalix.unblockmefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.scoreloop.client.android.ui.EntryScreenActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScoreloopTest extends ActivityHarness {

  /**
   * Opening the dashboard shows the terms dialog first; the given button answers it.
   */
  private static void answerTerms(int button) {
    UnblockMeFree.openSocialDashboard();
    idle();
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    idle();
  }

  @Test
  public void dashboardOpensOnceTheTermsAreAccepted() {
    answerTerms(DialogInterface.BUTTON_POSITIVE);
    assertEquals(EntryScreenActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void declinedTermsOpenNothingAndAwardNothing() {
    answerTerms(DialogInterface.BUTTON_NEGATIVE);
    assertNull(shadowOf(activity).getNextStartedActivity());

    UnblockMeFree.updateAchievement("puzzle_master", 100.0, true);
    idle();
    // After a decline, no award line appears; only the load and the refused terms are logged, in
    // that order.
    assertEquals(Arrays.asList("achievements loaded", "terms of service accepted=false"), log("Scoreloop"));
  }

  @Test
  public void achievementIsAwarded() {
    UnblockMeFree.updateAchievement("puzzle_master", 100.0, true);
    idle();
    assertTrue(log("Scoreloop").contains("achieveAward puzzle_master"));
  }

  @Test
  public void scoreIsPostedWithTimeInSecondsAndMode() {
    // The time 90500 is logged as 90.5, so the minor result is this value divided by 1000.
    UnblockMeFree.postScore(12, 90500, 1);
    idle();
    assertTrue(log("Scoreloop").contains("score result=12.0 minorResult=90.5 mode=1"));
  }
}
