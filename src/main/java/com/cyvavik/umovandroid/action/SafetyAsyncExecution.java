/*
 * Runs an action's runnable on an AsyncTask background thread and allows only one such run at a
 * time across all instances, through a static lock. A processing dialog is shown only when the
 * action asks for it and is still running after 500 ms. The dialog is dismissed when the work
 * ends, and then onActionFinishAfterRunOnBackgroundThread is called and the activity is optionally
 * finished.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.os.AsyncTask;

import com.cyvavik.umovandroid.view.ProcessingDialog;

import java.util.Timer;
import java.util.TimerTask;

public class SafetyAsyncExecution {

	private Timer timer;

	private ProcessingDialog processingDialog;

	/**
	 * Static, so a run started by any instance blocks every other instance until its onPostExecute
	 * clears it.
	 */
	private static boolean locked;
	
	private boolean mustFinishActivity;

	public void executeSafetyAndAsync(final Runnable runnable,
	        final Activity activity, final LinkedAction action, boolean forceExecution) {

		// The check and the set of the lock happen inside one class-wide monitor, so two callers
		// cannot both pass the check.
		synchronized (this.getClass()) {

			// Calls made while a run is in progress are dropped without notice unless
			// forceExecution is true.
			if (locked && !forceExecution) {
				return;
			}

			locked = true;

			// A new dialog is made on every accepted run, and getProcessingDialog returns this
			// latest one.
			processingDialog = new ProcessingDialog(activity);

			// Processa assincronamente.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					
					if(action.mustShowProcessingDialog())
						dispatchProcessDialogAfterMinActionProcessTime(activity);
				}

				@Override
				protected Void doInBackground(Void... params) {

					// Exceptions from the action are printed and swallowed, so the dialog cleanup
					// and the unlock still run.
					try {
						//Executa o processamento da ação.
						runnable.run();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if(action.mustShowProcessingDialog()){
						
						stopProcessingDialogTimer();
						dismissProcessingDialog(activity);
					}
					
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					
					action.onActionFinishAfterRunOnBackgroundThread();
					
					if(mustFinishActivity)
						activity.finish();
					
					// The lock is released only here, after the callback and the optional finish.
					locked = false;
				}
			}.execute();
		}
	}

	private void dispatchProcessDialogAfterMinActionProcessTime(final Activity activity) {
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Showing a dialog on a finishing or destroyed activity would fail, so in
						// that case the dialog is dismissed instead.
						if(!activity.isFinishing() && !activity.isDestroyed()){
							if(processingDialog.withoutMode()) {
								processingDialog.setMode(ProcessingDialog.MODE_PROCESSING);
							}
						
							processingDialog.show();
						} else{
							processingDialog.dismiss();
						}
					}
				});
			}
		};
		
		// For example, an action that completes in 300 ms cancels this timer before it fires, so
		// no dialog ever appears.
		timer.schedule(timerTask, 500);
	}
	
	private void stopProcessingDialogTimer() {
		if(timer != null) {
			timer.cancel();
		}
	}
	
	private void dismissProcessingDialog(final Activity activity){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(!activity.isFinishing() && !activity.isDestroyed()){
					try{
						processingDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public ProcessingDialog getProcessingDialog() {
		return this.processingDialog;
	}

	public void setMustFinishActivity(boolean mustFinish){
		this.mustFinishActivity = mustFinish;
	}
}
