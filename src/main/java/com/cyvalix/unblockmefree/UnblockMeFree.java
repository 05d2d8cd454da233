/*
 * Extends the UnblockMe activity with ad and reward services. Its lifecycle callbacks forward to
 * the AdMob, Chartboost and Kiip singletons. Its static methods pack a request into a Bundle and
 * post it through the inherited mHandler, and the matching protected message* overrides read back
 * the same Bundle keys and call the managers. The AdMob and Chartboost managers keep this activity
 * from their onCreate, so their other calls depend on it having run first.
 */
package com.cyvalix.unblockmefree;

import android.os.Bundle;
import android.os.Message;

import com.crforme.myinterface.mcinterface;
import com.cyvalix.unblockme.UnblockMe;
import com.cyvalix.unblockmefree.admob.AdMobManager;
import com.cyvalix.unblockmefree.chartboost.ChartboostManager;
import com.cyvalix.unblockmefree.kiip.KiipManager;
import com.scoreloop.client.android.ui.OnStartGamePlayRequestObserver;

public class UnblockMeFree extends UnblockMe implements OnStartGamePlayRequestObserver {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // AdMob attaches its banner to this activity's main layout, and both managers keep the
    // activity for their later calls.
    AdMobManager.getInstance().onCreate(this);
    ChartboostManager.getInstance().onCreate(this);

    setmenulogo();
  }

  @Override
  public void onDestroy() {
    // The managers release their ad view and Chartboost state before the base class tears the
    // activity down.
    AdMobManager.getInstance().onDestroy();
    ChartboostManager.getInstance().onDestroy();

    super.onDestroy();
  }


  @Override
  protected void onStart() {
    super.onStart();
    // Each visible period is one Kiip session, paired with endSession in onStop. Chartboost's
    // onStart also resets its interstitial throttling counters.
    KiipManager.getInstance().startSession(this);
    ChartboostManager.getInstance().onStart();
  }

  private void setmenulogo() {
    mcinterface inf=new mcinterface();
    inf.setmyinterfaceP3(this, 2);
  }

  @Override
  protected void onStop() {
    KiipManager.getInstance().endSession();
    ChartboostManager.getInstance().onStop();
    super.onStop();
  }

  @Override
  public void onBackPressed() {
    // Chartboost sees the back press first and returns true when it consumed it. Only otherwise
    // does the activity's default handling run.
    if (!ChartboostManager.getInstance().onBackPressed())
      super.onBackPressed();
  }

  @Override
  protected void messageAds(Message msg) {
    // Bundle.getBoolean reads a missing key as false, so a message without "visible" hides the
    // banner.
    boolean visible = msg.getData().getBoolean("visible");
    boolean animated = msg.getData().getBoolean("animated");
    AdMobManager.getInstance().onDisplayAds(visible, animated);
  }

  public static void showAds(boolean animated) {
    // The "type" key tags this as an ads message, and messageAds reads back visible and animated.
    Message msg = mHandler.obtainMessage();
    Bundle b = new Bundle();
    b.putInt("type", MESSAGE_ADS);
    b.putBoolean("visible", true);
    b.putBoolean("animated", animated);
    msg.setData(b);
    mHandler.sendMessage(msg);
  }

  public static void hideAds(boolean animated) {
    // Same message as showAds but with visible=false.
    Message msg = mHandler.obtainMessage();
    Bundle b = new Bundle();
    b.putInt("type", MESSAGE_ADS);
    b.putBoolean("visible", false);
    b.putBoolean("animated", animated);
    msg.setData(b);
    mHandler.sendMessage(msg);
  }

  @Override
  public void onStartGamePlayRequest(Integer mode) {
  }

  @Override
  protected void messageSaveMoment(Message msg) {
    // The moment id is the achievement id passed to kiipUnlockAchievement.
    String moment_id = msg.getData().getString("moment_id");
    KiipManager.getInstance().onSaveMoment(moment_id);
  }

  public static void kiipUnlockAchievement(String achievement_id) {
    // The achievement goes out as a Kiip moment under the "moment_id" key that messageSaveMoment
    // reads.
    Message msg = mHandler.obtainMessage();
    Bundle b = new Bundle();
    b.putInt("type", MESSAGE_KIIP_SAVE_MOMENT);
    b.putString("moment_id", achievement_id);
    msg.setData(b);
    mHandler.sendMessage(msg);
  }

  @Override
  protected void messageChartboostInterstitial(Message msg) {
    ChartboostManager.getInstance().showInterstitial();
  }

  public static void cbShowInterstitial() {
    // The message carries only the type. Whether the interstitial actually appears is decided
    // later by ChartboostManager's throttling delegate.
    Message msg = mHandler.obtainMessage();
    Bundle b = new Bundle();
    b.putInt("type", MESSAGE_CHARTBOOST_INTERSTITIAL);
    msg.setData(b);
    mHandler.sendMessage(msg);
  }

  /**
   * Implemented in native code. AdMobManager calls nativeAdReceived through the OpenGL view's
   * queue when a banner loads.
   */
  public static native void nativeAdReceived();
  public static native void nativeContentReceived(int numLevels);
}
