/*
 * Hosts the game's Cocos2d-x activity and acts as the Java side of its native code. Static entry
 * points pack each request into a Bundle keyed by "type" and post it to mHandler. mHandler runs on
 * the main thread and dispatches each request to a private message method, which shows a dialog,
 * calls Scoreloop or starts a background task. Results go back to native code as events queued on
 * mGLView's GL thread. onCreate must run first because it sets mSelf and mHandler, which the
 * static methods read. The class also copies bundled database assets into the app's databases
 * directory, looks up localized strings by index, and wraps AES encryption of byte arrays.
 */
package com.cyvalix.unblockme;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManager;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class UnblockMe extends Cocos2dxActivity implements OnScoreSubmitObserver{
	/**
	 * Created by initHandler during onCreate. Every static request method posts to it, so calling
	 * one before onCreate throws a NullPointerException.
	 */
	protected static Handler mHandler;
	/**
	 * These codes travel in the Bundle under "type", not in Message.what, and handleMessage
	 * switches on that key. A new request needs both a constant here and a case there.
	 */
	protected static final int MESSAGE_ADS = 0x1000;
	protected static final int MESSAGE_ALERT_VIEW = 0x1100;
	protected static final int MESSAGE_SOCIAL_OPEN_DASHBOARD = 0x1200;
	protected static final int MESSAGE_SOCIAL_UPDATE_ACHIEVEMENT = 0x1201;
	protected static final int MESSAGE_SOCIAL_POST_SCORE = 0x1202;
	protected static final int MESSAGE_SOLVE_PUZZLE = 0x1300;
	protected static final int MESSAGE_UPDATE_SCORES = 0x1500;
	protected static final int MESSAGE_APP_UPDATED = 0x1400;
	protected static final int MESSAGE_KIIP_SAVE_MOMENT = 0x1600;
	protected static final int MESSAGE_CHARTBOOST_INTERSTITIAL = 0x1700;
	
	static {
	     // Loads the native library when the class is initialized, before any native method of
	     // this class can run.
	     System.loadLibrary("ubm");
	}
	/**
	 * An entry's position is the index passed to getLocalizeString, so inserting or reordering
	 * entries shifts every later index. For example, index 0 is credits_line1, index 4 is
	 * dlg_exit_confirm and the last index, 58, is menu_themes.
	 */
	protected static final int stringIDs [] = {
		R.string.credits_line1,
		R.string.credits_line2,
		R.string.credits_line3,
		R.string.credits_line4,
		R.string.dlg_exit_confirm,
		R.string.dlg_no,
		R.string.dlg_ok,
		R.string.dlg_puzzle_progress,
		R.string.dlg_puzzle_progress_confirm,
		R.string.dlg_reset_stats_confirm,
		R.string.dlg_reset_stats_success,
		R.string.dlg_solving_puzzle,
		R.string.dlg_update,
		R.string.dlg_update_completed,
		R.string.dlg_update_desc,
		R.string.dlg_update_notice,
		R.string.dlg_updating_data,
		R.string.dlg_yes,
		R.string.dlg_saved_data_corrupted,
		R.string.game_best_solution,
		R.string.game_good,
		R.string.game_hint_awarded,
		R.string.game_hint_tutorial1,
		R.string.game_hint_tutorial2,
		R.string.game_hint_tutorial3,
		R.string.game_menu,
		R.string.game_menu_exit,
		R.string.game_menu_restart,
		R.string.game_menu_resume,
		R.string.game_moves,
		R.string.game_moves2,
		R.string.game_previous_record,
		R.string.game_puzzle,
		R.string.game_puzzle_master,
		R.string.game_puzzle_solved,
		R.string.game_record,
		R.string.game_solved_puzzle_in,
		R.string.game_solved_the_puzzle,
		R.string.game_tap_continue,
		R.string.game_undo_tutorial,
		R.string.game_well_done,
		R.string.game_your_moves,
		R.string.menu_back,
		R.string.menu_challenge_desc,
		R.string.menu_challenge_mode,
		R.string.menu_copyright,
		R.string.menu_credits,
		R.string.menu_help,
		R.string.menu_instructions,
		R.string.menu_options,
		R.string.menu_play,
		R.string.menu_puzzle_packs,
		R.string.menu_puzzles,
		R.string.menu_relax_desc,
		R.string.menu_relax_mode,
		R.string.menu_reset_stats,
		R.string.menu_select_mode,
		R.string.menu_select_theme,
		R.string.menu_themes
	};
	protected Cocos2dxGLSurfaceView mGLView;
	/**
	 * Set in onCreate to the running instance. The static helpers use it for files, assets and
	 * resources.
	 */
	public static UnblockMe mSelf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSelf = this;
		String packageName = getApplication().getPackageName();
		super.setPackageName(packageName);
		// The layout must be set before findViewById; otherwise mGLView would be null and onPause
		// and onResume would fail on it.
		this.setContentView(R.layout.main);
		mGLView = this.findViewById(R.id.unblockme_gl_surfaceview);
		ScoreloopManager manager = ScoreloopManagerSingleton.get();
        // Achievements are requested only when the shared manager has not loaded them yet.
        if (!manager.hasLoadedAchievements()) {
        	manager.loadAchievements(null);
        }
        
        // Forward the onScoreSubmit callback
        ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
        
        // Runs last, so mHandler exists once onCreate returns.
        initHandler();
	}

	@Override
    protected void onPause() {
		super.onPause();
		// The observer is detached while paused and attached again in onResume, so score callbacks
		// reach this activity only while it is resumed.
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(null);
		mGLView.onPause();
    }

    @Override
    protected void onResume() {
		super.onResume();
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
		mGLView.onResume();
    }
    
    @Override
    public void onScoreSubmit(final int status, final Exception error){
    	
    }

	public Cocos2dxGLSurfaceView getOpenGLView() {
		return mGLView;
	}
	
	public static String getDatabasePath(){
        String dir = mSelf.getFilesDir().getAbsolutePath();
        // A path ending in "files" loses its last six characters, the separator and "files". For
        // example, "/data/data/app/files" becomes "/data/data/app", and the method returns
        // "/data/data/app/databases/".
        if(dir.substring(dir.length()-5).compareTo("files") == 0){
                dir = dir.substring(0, dir.length()-6);
        }
        dir = dir +"/databases/";
        return dir;
	}
	
	/**
	 * Any failure, including a stringIdx outside 0 to 58, returns defaultString instead of
	 * throwing.
	 */
	public static String getLocalizeString(int  stringIdx, String defaultString){
		String result;
		try {
			result = mSelf.getResources().getString(stringIDs[stringIdx]);
		} catch (Exception e) {
			result = defaultString;
		}
    	
		return result;
	}
	
	/**
	 * Copies an asset into the databases directory only when the target file does not exist yet,
	 * so an existing file is never overwritten. Returns true only when a copy was written; an
	 * existing file or an IOException gives false, and a copy that fails partway is removed so that
	 * a later call copies it again.
	 */
	private static boolean copyDatabase(String dbName){
		String outFileName;
		outFileName = getDatabasePath() + dbName;
	    
	    // The directory is created first so that createNewFile below has a parent to write into.
	    File dbdir = new File(getDatabasePath());
	    
	    if (!dbdir.exists()) {
	    	dbdir.mkdirs();
	    }

	    File dbf = new File(outFileName);
	    
	    boolean result = false;
	    boolean dbFileFound = dbf.exists();
	    OutputStream myOutput = null;
	    InputStream dbInput = null;
	    InputStream dbInputcur = null;
	    try {         
	        if(!dbFileFound){            
	        	    dbf.createNewFile();
	                Log.d("cocos2d-x", dbName + " file created successfully");
	                myOutput = new FileOutputStream(dbf);
	                try {
	                	// A single asset named exactly dbName is tried first. If it cannot be
	                	// opened, dbInput stays null and the split parts below are used instead.
	                	dbInput =   mSelf.getAssets().open(dbName);
					} catch (IOException e) {
						Log.d("cocos2d-x", dbName + " file not found in assets");
					}
					
					byte data [] = new byte[1024];
					int count;
					
					if(dbInput != null){
						// read returns -1 at end of stream, so the data is copied in chunks of up
						// to 1024 bytes until then.
						while ((count = dbInput.read(data)) > 0) {
							myOutput.write(data, 0, count);
						}
						dbInput.close();
					}else{
						// The database is split into parts named <dbName>.aa, .ab, ... until one is missing
						IOException lastException = null;
						// part advances only after a part has been copied completely. The first
						// part that is missing ends the loop: after ".aa" and ".ab", a missing ".ac"
						// stops it. If not even ".aa" exists, the created file stays empty and true
						// is still returned. A failed read or write fails the whole copy.
						char part = 'a';
						do{
							try{
									dbInputcur = mSelf.getAssets().open(dbName + ".a" + part);
									count = 0;
									while ((count = dbInputcur.read(data)) > 0) {
										myOutput.write(data, 0, count);
									}
									dbInputcur.close();
									part++;
							}catch(FileNotFoundException e){
									lastException = e;
							}
						}while(lastException == null);
					}
	                // The output is flushed and closed before result is set, so true is returned
	                // only after the whole file has been written.
	                myOutput.flush();
	                myOutput.close();
	                result = true;
	        }
	    }catch(IOException ex){    
	    	ex.printStackTrace();
	    	// Every stream that was opened is closed before the delete, so no handle stays open on
	    	// the partial file. Errors while closing are ignored so that each stream still gets
	    	// its close attempt.
	    	for (Closeable stream : new Closeable[] {dbInputcur, dbInput, myOutput}) {
	    		try {
	    			if (stream != null) stream.close();
	    		} catch (IOException e) {
	    		}
	    	}
	    	dbf.delete();
	    }
	   return result; 
	}
	
	public static void createEditableCopyOfDatabaseIfNeeded(){
		// we need to copy both databases in here
		copyDatabase("puzzles.db");
		// The two copies are independent: a failure or an existing file for one does not stop the
		// other, and neither result is used here.
		copyDatabase("users.db");
	}
	
	/**
	 * Implemented in the native library. alertCallback calls it on the GL thread with the alert's
	 * ptr and tag and the index of the pressed button.
	 */
	public native void alertCallbackNative(int ptr,int tag, int buttonIndex);
	
	/**
	 * raw is used directly as the AES key bytes, so its length must be a valid AES key size (16,
	 * 24 or 32 bytes), or init throws InvalidKeyException. That exception and every other caught
	 * one is printed, and null is returned.
	 */
	public static byte[] encryptData(byte[] raw, byte[] clear){
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		byte[] encrypted = null;
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			encrypted = cipher.doFinal(clear);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
        return encrypted;
	}
	
	/**
	 * Mirrors encryptData, with the same handling of the key. Any caught failure, such as a
	 * padding error from a wrong key or damaged input, returns null, so callers must check for
	 * null.
	 */
	public static byte[] decryptData(byte[] raw, byte[] encrypted){
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		byte[] decrypted = null;
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			decrypted = cipher.doFinal(encrypted);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
        return decrypted;
	}
	
	/**
	 * Runs on the caller's thread and only packs the arguments. messageAlertView builds the dialog
	 * on the main thread. ptr and tag pass through unchanged and come back with the button index.
	 */
	public static void alertView(int ptr, int tag, String title, String message, String button1Title, String otherButtonTitles) {
		Message msg = mHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("type", MESSAGE_ALERT_VIEW);
		data.putInt("ptr", ptr);
		data.putInt("tag", tag);
		data.putString("title", title);
		data.putString("message", message);
		data.putString("button1Title", button1Title);
		data.putString("otherButtonTitles", otherButtonTitles);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	
	private void messageAlertView(Message msg){
		final int ptr = msg.getData().getInt("ptr");
		final int tag = msg.getData().getInt("tag");
		String title = msg.getData().getString("title");
		String message = msg.getData().getString("message");
		String button1Title = msg.getData().getString("button1Title");
		String otherButtonTitles = msg.getData().getString("otherButtonTitles");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		// The dialog cannot be cancelled, so it closes only through one of its buttons, and each
		// button reports an index.
		builder.setCancelable(false);
		builder.setPositiveButton(button1Title, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                UnblockMe.this.alertCallback(ptr, tag, 0);
		           }
		       });
		
		
		// Titles are separated by newlines, with an optional carriage return. "Cancel" gives one
		// negative button that reports 1. "Later\nCancel" gives a neutral "Later" that reports 1
		// and a negative "Cancel" that reports 2. Any titles after the second are dropped, and the
		// positive button always reports 0.
		String[] otherButtonTitlesList = otherButtonTitles.split("\\r?\\n");
		if(otherButtonTitlesList.length == 1){
		    builder.setNegativeButton(otherButtonTitlesList[0], new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   UnblockMe.this.alertCallback(ptr, tag, 1);
		               }
		           });
			
		}else if(otherButtonTitlesList.length >= 2){
		    builder.setNeutralButton(otherButtonTitlesList[0], new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   UnblockMe.this.alertCallback(ptr, tag, 1);
	               }
	           });
		    builder.setNegativeButton(otherButtonTitlesList[1], new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   UnblockMe.this.alertCallback(ptr, tag, 2);
	               }
	           });
		}
		
		builder.show();
	}
	
	private void alertCallback(final int ptr,final int tag, final int buttonIndex){
		// queueEvent runs the Runnable on the GL surface's rendering thread rather than on the UI
		// thread where the click arrived.
		mGLView.queueEvent(new Runnable() {
	        public void run() {
	        	UnblockMe.this.alertCallbackNative(ptr, tag, buttonIndex);
	        }});
	}

	public static void openSocialDashboard(){
		Message msg = mHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("type", MESSAGE_SOCIAL_OPEN_DASHBOARD);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	
	private void messageOpenDashboard(Message msg){
		ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(this,
				new Continuation<Boolean>() {
					@Override
					public void withValue(Boolean value,
							Exception exception) {
						// value is a Boolean, so null is checked before unboxing. The entry screen
						// opens only when the continuation reports true.
						if (value != null && value)
							startActivity(new Intent(UnblockMe.this, EntryScreenActivity.class));
					}
				});
	}
	
	public static void updateAchievement(final String achievementId, final double percentComplete, final boolean showUpdateNotification){
		Message msg = mHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("type", MESSAGE_SOCIAL_UPDATE_ACHIEVEMENT);
		data.putString("achievementId", achievementId);
		data.putDouble("percentComplete", percentComplete);
		data.putBoolean("showUpdateNotification", showUpdateNotification);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	
	private void messageUpdateAchievement(Message msg){
		final String achievementId = msg.getData().getString("achievementId");
		// The award is sent only when userRejectedTermsOfService returns false.
		boolean hasUserAcceptedTermsOfService = !ScoreloopManagerSingleton
				.get().userRejectedTermsOfService(null);
		if (hasUserAcceptedTermsOfService) {
			ScoreloopManager manager = ScoreloopManagerSingleton.get();
			if (!manager.hasLoadedAchievements()) {
				manager.loadAchievements(new Continuation<Boolean>() {
					public void withValue(final Boolean success,
							final Exception exception) {
					}
					});
			}
			
			manager.achieveAward(achievementId, true, false);
		}
	}	
	
	public static void postScore(double totalPuzzles, double totalTime, int mode){
		Message msg = mHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("type", MESSAGE_SOCIAL_POST_SCORE);
		data.putDouble("totalPuzzles", totalPuzzles);
		data.putDouble("totalTime", totalTime);
		data.putInt("mode", mode);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	
	private void messagePostScore(Message msg){
		double totalPuzzles = msg.getData().getDouble("totalPuzzles");
		double totalTime = msg.getData().getDouble("totalTime");
		int mode = msg.getData().getInt("mode");
		// totalPuzzles becomes the main score value.
		Score scoreResult = new Score(totalPuzzles, null);
		// The minor result is totalTime divided by 1000; for example, 90500 becomes 90.5.
		scoreResult.setMinorResult(totalTime/1000.0);
		scoreResult.setMode(mode);
		ScoreloopManagerSingleton.get().onGamePlayEnded(scoreResult, false);
	}
	
	public static void solvePuzzle(int ptr, String puzzle){
		Message msg = mHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("type", MESSAGE_SOLVE_PUZZLE);
		data.putInt("ptr", ptr);
		data.putString("puzzle", puzzle);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	
	private void messageSolvePuzzle(Message msg){
		int ptr = msg.getData().getInt("ptr");
		String puzzle = msg.getData().getString("puzzle");
		// The dialog is built here on the main thread and handed to the task along with the native
		// ptr and the puzzle string.
		ProgressDialog progressDlg = new ProgressDialog(this);
		progressDlg.setMessage(getResources().getString(R.string.dlg_solving_puzzle));
		BasicSolverTask task = new BasicSolverTask(UnblockMe.this, progressDlg, ptr, puzzle);
		task.execute();
	}
	
	public static void appUpdated(int ptr){
		Message msg = mHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("type", MESSAGE_APP_UPDATED);
		data.putInt("ptr", ptr);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	
	private void messageAppUpdated(Message msg){
		int ptr = msg.getData().getInt("ptr");
		ProgressDialog progressDlg = new ProgressDialog(this);
		progressDlg.setMessage(getResources().getString(R.string.dlg_updating_data));
		// UpgradeAppTask shows this dialog, runs the native stats update in the background, then
		// dismisses the dialog and reports back on the GL thread.
		UpgradeAppTask task = new UpgradeAppTask(UnblockMe.this, progressDlg, ptr);
		task.execute();
	}
	
	public static void updateScores(int ptr){
		Message msg = mHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("type", MESSAGE_UPDATE_SCORES);
		data.putInt("ptr", ptr);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	
	private void messageUpdateScores(Message msg){
		int ptr = msg.getData().getInt("ptr");
		ProgressDialog progressDlg = new ProgressDialog(this);
		progressDlg.setMessage(getResources().getString(R.string.dlg_updating_data));
		// Same flow as messageAppUpdated, except that UpdateScoresTask runs the native score
		// update.
		UpdateScoresTask task = new UpdateScoresTask(UnblockMe.this, progressDlg, ptr);
		task.execute();
	}
	
	public static void kiipUnlockAchievement(final String achievement_id){
	}
	
	// Ads Handler
	protected void messageAds(Message msg){
	}
	
	// Kiip Save Moment
	protected void messageSaveMoment(Message msg){
	}
	
	// ChartBoostInterstitial
	protected void messageChartboostInterstitial(Message msg){
	}
	
	private void initHandler(){
		// The Handler is created without an explicit Looper, so it binds to the thread that runs
		// onCreate, the main thread. Each request is therefore handled on that thread, in the
		// order it was posted.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int type = msg.getData().getInt("type");
				// A type with no matching case is dropped without effect.
				switch(type){
				case MESSAGE_ADS:
					messageAds(msg);
					break;
				case MESSAGE_ALERT_VIEW:
					messageAlertView(msg);
					break;
				case MESSAGE_SOCIAL_OPEN_DASHBOARD:
					messageOpenDashboard(msg);
					break;
				case MESSAGE_SOCIAL_UPDATE_ACHIEVEMENT:
					messageUpdateAchievement(msg);
					break;
				case MESSAGE_SOCIAL_POST_SCORE:
					messagePostScore(msg);
					break;
				case MESSAGE_SOLVE_PUZZLE:
					messageSolvePuzzle(msg);
					break;
				case MESSAGE_APP_UPDATED:
					messageAppUpdated(msg);
					break;
				case MESSAGE_UPDATE_SCORES:
					messageUpdateScores(msg);
					break;
				case MESSAGE_KIIP_SAVE_MOMENT:
					messageSaveMoment(msg);
					break;
				case MESSAGE_CHARTBOOST_INTERSTITIAL:
					messageChartboostInterstitial(msg);
					break;
				}
			}
		};
	}
}
