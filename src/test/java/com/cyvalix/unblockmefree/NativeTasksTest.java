package com.cyvalix.unblockmefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.cyvalix.unblockme.UnblockMe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class NativeTasksTest extends ActivityHarness {
  /** The tasks' background work, run by the test when it chooses. */
  private final List<Runnable> background = new ArrayList<Runnable>();

  @Before
  public void holdBackgroundWork() {
    // Leaves out what the start sent to native code (the loaded banner).
    ShadowLog.clear();
    ShadowPausedAsyncTask.overrideExecutor(background::add);
  }

  /** The progress dialog shows while the background work waits, and is gone once it has run. */
  private void runBehindProgressDialog() {
    Dialog progress = ShadowDialog.getLatestDialog();
    assertTrue(progress.isShowing());
    for (Runnable work : background) {
      work.run();
    }
    background.clear();
    idle();
    assertFalse(progress.isShowing());
  }

  private static AlertDialog alert(String others) {
    UnblockMe.alertView(7, 3, "Title", "Message", "OK", others);
    idle();
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private static void click(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    idle();
  }

  @Test
  public void alertButtonsCarryTheirTitlesAndReportTheirIndex() {
    AlertDialog dialog = alert("Later");
    assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    click(dialog, DialogInterface.BUTTON_NEGATIVE);
    click(alert("Later"), DialogInterface.BUTTON_POSITIVE);

    dialog = alert("Later\r\nNever");
    assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    assertEquals("Never", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    click(dialog, DialogInterface.BUTTON_NEUTRAL);
    click(alert("Later\nNever"), DialogInterface.BUTTON_NEGATIVE);

    assertEquals(Arrays.asList("alertCallbackNative ptr=7 tag=3 buttonIndex=1",
        "alertCallbackNative ptr=7 tag=3 buttonIndex=0",
        "alertCallbackNative ptr=7 tag=3 buttonIndex=1",
        "alertCallbackNative ptr=7 tag=3 buttonIndex=2"), log("ubm"));
  }

  @Test
  public void appUpdatedUpgradesStatsBehindAProgressDialog() {
    UnblockMe.appUpdated(5);
    idle();
    assertTrue(log("ubm").isEmpty());
    runBehindProgressDialog();
    assertEquals(Arrays.asList("updateOldSavedStatsNative ptr=5", "didFinishUpdateStatsNative ptr=5"), log("ubm"));
  }

  @Test
  public void updateScoresRunsBehindAProgressDialog() {
    UnblockMe.updateScores(6);
    idle();
    runBehindProgressDialog();
    assertEquals(Arrays.asList("updateScoresNative ptr=6", "didFinishUpdateScoresNative ptr=6"), log("ubm"));
  }

  /** Solves through the entry point and gives the solution that reached native code. */
  private String solve(String board) {
    UnblockMe.solvePuzzle(9, board);
    idle();
    runBehindProgressDialog();
    List<String> reached = log("ubm");
    String last = reached.get(reached.size() - 1);
    String prefix = "didFinishSolvePuzzleNative ptr=9 solution=";
    assertTrue(last, last.startsWith(prefix));
    String solution = last.substring(prefix.length());
    return solution.equals("null") ? null : solution;
  }

  @Test
  public void solverHandsAShortestSolutionToNative() {
    // B must leave row 2, and either D or C must make way for it first: 3 moves at least.
    String board = "DDD..." + "......" + "AAB..." + "..B..." + "CCC..." + "......";
    String solution = solve(board);
    assertEquals(solution, 3, solution.split(" ").length);
    assertTrue(solution, frees(board, solution));
  }

  @Test
  public void solverAnswersSolvedMalformedAndUnsolvableBoards() {
    assertEquals("", solve("......" + "......" + "....AA" + "......" + "......" + "......"));
    // Wrong length; a block of one cell; a bent block; a block wrapping into the next row; 'A' down.
    assertEquals(null, solve("AA...."));
    assertEquals(null, solve("......" + "....B." + "AA...." + "......" + "......" + "......"));
    assertEquals(null, solve("......" + "..BB.." + "AA.B.." + "......" + "......" + "......"));
    assertEquals(null, solve("......" + ".....B" + "BAA..." + "......" + "......" + "......"));
    assertEquals(null, solve("......" + "A....." + "A....." + "......" + "......" + "......"));
    // B and C fill column 5 and hold each other.
    assertEquals(null, solve(".....B" + ".....B" + "AA...B" + ".....C" + ".....C" + ".....C"));
  }

  /** Plays the moves one cell at a time and tells whether A ends at the right edge. */
  private static boolean frees(String board, String solution) {
    char[] cells = board.toCharArray();
    for (String move : solution.split(" ")) {
      char name = move.charAt(0);
      int distance = Integer.parseInt(move.substring(1));
      int first = board.indexOf(name);
      int step = first + 1 < cells.length && cells[first + 1] == name ? 1 : 6;
      for (int n = 0; n < Math.abs(distance); n++) {
        int lead = -1;
        int tail = -1;
        for (int i = 0; i < cells.length; i++) {
          if (cells[i] == name) {
            tail = tail < 0 || (distance > 0) == (i < tail) ? i : tail;
            lead = lead < 0 || (distance > 0) == (i > lead) ? i : lead;
          }
        }
        int next = lead + (distance > 0 ? step : -step);
        if (next < 0 || next >= cells.length || cells[next] != '.' || (step == 1 && next / 6 != lead / 6)) {
          return false;
        }
        cells[next] = name;
        cells[tail] = '.';
      }
    }
    return cells[17] == 'A';
  }
}
