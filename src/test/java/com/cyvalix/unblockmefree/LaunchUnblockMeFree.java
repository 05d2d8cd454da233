/*
 * Finds the launcher activity by asking the package manager rather than naming a class, builds it
 * with that same intent, and takes it through create, start, resume and visible before idling the
 * main looper so that posted work runs. It then prints the window's views and all log lines, and
 * takes the activity through pause, stop and destroy. The printing walks the tree depth first,
 * indenting each level two spaces more than its parent.
 */
package com.cyvalix.unblockmefree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (see README): launches the app's MAIN/LAUNCHER activity as Android does,
 * prints it with its view tree and log lines, then ends it. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchUnblockMeFree {

  @Test
  public void launch() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(context.getPackageName());
    // get(0) takes the first match; if no activity answers the launcher intent, the lookup throws
    // instead of printing anything.
    ActivityInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo;
    Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
    ActivityController<? extends Activity> controller =
        Robolectric.buildActivity(type, launcher.setClassName(context, info.name));
    Activity activity = controller.create().start().resume().visible().get();
    shadowOf(Looper.getMainLooper()).idle();

    System.out.println("Started " + activity + " in " + context.getClass().getName());
    print(activity.getWindow().getDecorView(), "  ");
    System.out.println("Log:");
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      System.out.println("  " + item.tag + ": " + item.msg);
    }
    controller.pause().stop().destroy();
    System.out.println("Ended " + activity);
  }

  private static void print(View view, String indent) {
    // Only ids whose top byte is 0x7f, the app's own resource package, get a name; framework ids
    // and views with no id, which fail the > 0 test, print none.
    String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
        ? " @id/" + view.getResources().getResourceEntryName(view.getId()) : "";
    // Any visibility other than VISIBLE or GONE is printed as INVISIBLE.
    String shown = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE";
    System.out.println(indent + view.getClass().getName() + id + " " + view.getWidth() + "x" + view.getHeight() + shown);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        print(group.getChildAt(i), indent + "  ");
      }
    }
  }
}
