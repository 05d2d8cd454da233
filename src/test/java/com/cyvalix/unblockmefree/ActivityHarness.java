package com.cyvalix.unblockmefree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts UnblockMeFree as Android does, so a test can call the static entry points as the native
 * side does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityHarness {
  protected ActivityController<UnblockMeFree> controller;
  protected UnblockMeFree activity;

  @Before
  public void startActivity() throws Exception {
    // The leaderboard stand-in keeps the terms-of-service answer for the process; each test starts
    // with none.
    Field manager = ScoreloopManagerSingleton.class.getDeclaredField("manager");
    manager.setAccessible(true);
    manager.set(null, null);

    controller = Robolectric.buildActivity(UnblockMeFree.class).setup();
    activity = controller.get();
    idle();
  }

  /** Runs what the entry points posted to the main thread. */
  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected static List<String> log(String tag) {
    List<String> messages = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      messages.add(item.msg);
    }
    return messages;
  }
}
