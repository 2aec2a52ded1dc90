package com.cyvavik.umovandroid.androidservice;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Classe base para criação de serviços que implementa controles de start e stop
 * do serviço.
 *
 */
public abstract class ServiceManager extends Service {

	private boolean singleExecution;

	protected abstract void onStartService(Context context, Intent intent);

	protected abstract boolean mustExecuteService(Context context);

	/**
	 * Single execution is the default, so a second start is skipped while an instance is running.
	 */
	public ServiceManager() {
		singleExecution = true;
	}

	/**
	 * Inicia execu??o do servi?o
	 */
	public void startService(Context context, String... action) {
		// Starts only when the subclass allows it and, in single-execution mode, when no service
		// of this exact class is running.
		if (mustExecuteService(context) && (!isSingleExecution() || !isServiceRunning(context))) {
			Intent intent = new Intent(context, this.getClass());
			// Only the first action is used, and only if one is given.
			if (action != null && action.length > 0) {
				intent.setAction(action[0]);
			}

			// Subclasses add extras here before the start request is sent.
			addDataToIntent(intent);
			context.startService(intent);
		}
	}

	/**
	 * Define valores para serem repassados via extras para a intent
	 */
	protected void addDataToIntent(Intent intent) {

	}

	/**
	 * Para a execucao do servi?o
	 */
	public void stopService(Context context) {
		if (isServiceRunning(context)) {
			context.stopService(new Intent(context, this.getClass()));
		}
	}

	/**
	 * The default onStartCommand still calls onStart, which hands each start intent to the
	 * subclass.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		onStartService(this, intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		onDestroyService();
	}

	/**
	 * M?todo para executar no evento OnDestroy do servi?o
	 */
	protected void onDestroyService() {

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	// M?todo para verificar se o servico j? foi iniciado
	private boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// A running service is matched by its fully qualified class name.
			if (service.service.getClassName().equals(this.getClass().getName())) {
				return true;
			}
		}
		return false;
	}

	public boolean isSingleExecution() {
		return singleExecution;
	}

	public void setSingleExecution(boolean singleExecution) {
		this.singleExecution = singleExecution;
	}

}
