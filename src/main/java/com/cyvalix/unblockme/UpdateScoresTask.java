/*
 * Runs a native score update off the main thread while a progress dialog is shown. onPreExecute
 * shows the dialog and doInBackground calls updateScoresNative with the stored ptr. onPostExecute
 * then dismisses the dialog and queues didFinishUpdateScoresNative on the activity's GL thread.
 */
package com.cyvalix.unblockme;

import android.app.ProgressDialog;
import android.os.AsyncTask;

public class UpdateScoresTask extends AsyncTask<Void, Void, Void> 
	{
		protected ProgressDialog progressDlg;
		protected int classPtr;
		protected UnblockMe activity;
		
		public UpdateScoresTask(UnblockMe activity, ProgressDialog progress, int ptr)
		{
			this.activity = activity; progressDlg = progress;
			classPtr = ptr;
		}
		
		public void onPreExecute()
		{
			progressDlg.show();
		}
		
		protected Void doInBackground(Void... unused)
		{
			updateScoresNative(classPtr);
			return null;
		}
		
		public void onPostExecute(Void unused)
		{
			final int ptr = classPtr;
			progressDlg.dismiss();
			// The finish call runs on the GL thread, not on the main thread where onPostExecute
			// runs.
			activity.mGLView.queueEvent(new Runnable() {
	    	    public void run() {
	    	    	UpdateScoresTask.this.didFinishUpdateScoresNative(ptr);
	    	    }
	    	});
		}
		
		public native void updateScoresNative(int ptr);
		public native void didFinishUpdateScoresNative(int ptr);
	}
