package com.cyvalix.unblockmefree.chartboost;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.cyvalix.unblockmefree.kiip.KiipManager;

/**
 * Manages interactions with Chartboost.
 */
public class ChartboostManager  {
  private final static String TAG = "ChartboostManager";

  private final static String APP_ID = "YOUR_CHARTBOOST_APP_ID";
  private final static String APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";

  /**
   * The default number of interstitial requests before an interstitial can be displayed.
   */
  private static final int DEFAULT_DISPLAY_INTERSTITIAL_EVERY_NTH = 5;
  /**
   * Minutes that must pass between two displayed interstitials.
   */
  private static final int DEFAULT_INTERSTITIAL_DISPLAY_INTERVAL = 5;

  /**
   * Process-wide singleton. onCreate must run before any other method, because mChartboost stays
   * null until then.
   */
  private static final ChartboostManager instance = new ChartboostManager();
  public static ChartboostManager getInstance() { return instance; }

  private Chartboost mChartboost = null;

  private Activity mActivity = null;

  private int mInterstitialCount = 0;
  private int mDisplayInterstitialEveryNth = DEFAULT_DISPLAY_INTERSTITIAL_EVERY_NTH;

  /**
   * The time the last interstitial was displayed.
   */
  private long mLastTimeInterstitialDisplayed = 0;

  /**
   * Min interval for displaying interstitials in minutes.
   */
  private long mInterstitialDisplayInterval = DEFAULT_INTERSTITIAL_DISPLAY_INTERVAL;



  /**
   * The activity is kept because onStart, onStop and onDestroy pass it back to Chartboost.
   */
  public void onCreate(Activity activity) {
    mActivity = activity;

    mChartboost = Chartboost.sharedChartboost();
    mChartboost.onCreate(mActivity,
        APP_ID,
        APP_SIGNATURE,
        mChartBoostDelegate);

    // Notify the beginning of a user session.
    mChartboost.startSession();
  }

  public void onStart() {
    mChartboost.onStart(mActivity);

    // Reset the interstitial throttling state.
    mInterstitialCount = 0;
    // Throttling restarts on every activity start. A zero timestamp means the time check passes at
    // once, so the first interstitial can appear on the 5th request.
    mDisplayInterstitialEveryNth = DEFAULT_DISPLAY_INTERSTITIAL_EVERY_NTH;
    mLastTimeInterstitialDisplayed = 0;
    mInterstitialDisplayInterval = DEFAULT_INTERSTITIAL_DISPLAY_INTERVAL;
  }

  public void onStop() {
    mChartboost.onStop(mActivity);
  }

  public void onDestroy() {
    // Destroy the Chartboost object.
    mChartboost.onDestroy(mActivity);
  }

  /**
   * True means Chartboost consumed the press and the caller must skip default back handling.
   */
  public boolean onBackPressed() {
    // Returns true if Chartboost handled the back press.
    if (mChartboost.onBackPressed())
      return true;
    else 
      return false;
  }

  /**
   * Whether anything appears is decided by shouldDisplayInterstitial below.
   */
  public void showInterstitial() {
    mChartboost.showInterstitial();
  }

  /**
   * Non-abstract implementation of the high level delegate methods. 
   */
  private ChartboostDelegate mChartBoostDelegate = new ChartboostDelegate() {
    //------------------------------------------------------------------------------
    /**
     * Interstitial
     */

    /**
     * Return true if the interstitial should be allowed to display.
     */
    @Override
    public boolean shouldDisplayInterstitial(String location) {
      Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + location + "'?");

      boolean shouldDisplayInterstitial = false;

      // Do not display interstitials more than every mInterstitialDisplayInterval minutes.
      // Do not display an interstitial if a Kiip modal is on screen.
      // Do not display an interstitial more than every mDisplayInterstitialEveryNth requests.
      mInterstitialCount++;
      // With the defaults, requests 1 to 4 return false. The 5th returns true only if none was
      // shown in the last 5 minutes and no Kiip modal is up. If a check fails, the count keeps
      // growing, so the first request after the gate opens is allowed.
      if (mInterstitialCount >= mDisplayInterstitialEveryNth) {
        long currentTime = System.currentTimeMillis();
        // Minutes converted to milliseconds. With the default, 5 × 60 × 1000 = 300,000 ms after
        // the last display.
        if (mLastTimeInterstitialDisplayed + mInterstitialDisplayInterval * 60l * 1000l <= currentTime) {
          if (!KiipManager.getInstance().isKiipBeingDisplayed()) {
            mInterstitialCount = 0;
            // The timestamp is taken only on approval, so refused requests never push the window
            // back.
            mLastTimeInterstitialDisplayed = System.currentTimeMillis();
            shouldDisplayInterstitial = true;
          }
        }
      }

      return shouldDisplayInterstitial;
    }

    @Override
    public boolean shouldRequestInterstitial(String location) {
      Log.i(TAG, "SHOULD REQUEST INSTERSTITIAL '" + location + "'?");

      // Fetching is always allowed so an ad can be cached. Display is still gated by
      // shouldDisplayInterstitial.
      return true;
    }

    @Override
    public void didCacheInterstitial(String location) {
      Log.i(TAG, "INTERSTITIAL '" + location + "' CACHED");
    }

    @Override
    public void didFailToLoadInterstitial(String location) {
      toast("INTERSTITIAL '" + location + "' REQUEST FAILED");
    }

    @Override
    public void didDismissInterstitial(String location) {
      // Fetches a replacement for the same location, so the next request has one cached.
      mChartboost.cacheInterstitial(location);
      toast("INTERSTITIAL '" + location + "' DISMISSED");
    }

    @Override
    public void didCloseInterstitial(String location) {
      toast("INSTERSTITIAL '" + location + "' CLOSED");
    }

    @Override
    public void didClickInterstitial(String location) {
      toast("DID CLICK INTERSTITIAL '" + location + "'");
    }

    @Override
    public void didShowInterstitial(String location) {
      Log.i(TAG, "INTERSTITIAL '" + location + "' SHOWN");
    }

    //------------------------------------------------------------------------------
    /**
     * More Apps
     */

    /**
     * Return true if the more apps page should be allowed to load a loading view.
     */
    @Override
    public boolean shouldDisplayLoadingViewForMoreApps() {
      return true;
    }

    @Override
    public boolean shouldRequestMoreApps() {
      return true;
    }

    /**
     * Return true if the more apps page should be allowed to display.
     */
    @Override
    public boolean shouldDisplayMoreApps() {
      Log.i(TAG, "SHOULD DISPLAY MORE APPS?");
      return true;
    }

    @Override
    public void didFailToLoadMoreApps() {
      toast("MORE APPS REQUEST FAILED");
    }

    @Override
    public void didCacheMoreApps() {
      Log.i(TAG, "MORE APPS CACHED");
    }

    @Override
    public void didDismissMoreApps() {
      toast("MORE APPS DISMISSED");
    }

    @Override
    public void didCloseMoreApps() {
      toast("MORE APPS CLOSED");
    }

    @Override
    public void didClickMoreApps() {
      toast("MORE APPS CLICKED");
    }

    @Override
    public void didShowMoreApps() {
      Log.i(TAG, "MORE APPS SHOWED");
    }

    //------------------------------------------------------------------------------
    /**
     * Other Delegate methods
     */

    /**
     * Return true to allow requesting interstitials in the first session.
     */
    @Override
    public boolean shouldRequestInterstitialsInFirstSession() {
      return true;
    }

    /**
     * Logs the given delegate event.
     * @param event The event to be logged.
     */
    private void toast(String event) {
      Log.i(TAG, event);
      if ((mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      }
    }
  };
}
