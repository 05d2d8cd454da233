/*
 * Runs the native update of old saved stats off the main thread behind a progress dialog.
 * onPreExecute shows the dialog, and doInBackground calls updateOldSavedStatsNative with the
 * stored ptr. onPostExecute dismisses the dialog and queues didFinishUpdateStatsNative on the GL
 * thread.
 */
package com.cyvalix.unblockme;

import android.app.ProgressDialog;
import android.os.AsyncTask;

public class UpgradeAppTask extends AsyncTask<Void, Void, Void> {
	protected ProgressDialog progressDlg;
	protected int classPtr;
	protected UnblockMe activity;

	public UpgradeAppTask(UnblockMe activity, ProgressDialog progress, int ptr) {
		this.activity = activity;
		progressDlg = progress;
		classPtr = ptr;
	}

	public void onPreExecute() {
		progressDlg.show();
	}

	protected Void doInBackground(Void... unused) {
		updateOldSavedStatsNative(classPtr);
		return null;
	}

	public void onPostExecute(Void unused) {
		final int ptr = classPtr;
		progressDlg.dismiss();
		// The completion is delivered on the GL thread rather than the main thread.
		activity.mGLView.queueEvent(new Runnable() {
			public void run() {
				UpgradeAppTask.this.didFinishUpdateStatsNative(ptr);
			}
		});
	}

	public native void updateOldSavedStatsNative(int ptr);

	public native void didFinishUpdateStatsNative(int ptr);
}
