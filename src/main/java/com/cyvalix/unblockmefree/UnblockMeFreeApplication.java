package com.cyvalix.unblockmefree;

import android.app.Application;

import com.cyvalix.unblockmefree.kiip.KiipManager;

/**
 * The free edition's Application, named in the manifest. Its onCreate runs once per process,
 * before any activity.
 */
public class UnblockMeFreeApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    // UnblockMeFree.onStart starts a Kiip session, which needs the instance set up here.
    KiipManager.getInstance().init(this);
  }
}
