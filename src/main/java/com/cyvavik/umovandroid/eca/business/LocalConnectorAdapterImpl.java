package com.cyvavik.umovandroid.eca.business;

import android.app.Activity;
import android.util.Log;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.adapter.LocalConnectorAdapter;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;
import br.com.alrorel.umov.eca.connector.context.output.Result;

/**
 * Local connector adapter of the app: runs the connector through a LocalTaskImpl (another
 * application on the device) and, in debug builds, logs what the connector got and answered.
 */
public class LocalConnectorAdapterImpl extends LocalConnectorAdapter {

	private Activity activity;
	private boolean debugEnabled;

	public LocalConnectorAdapterImpl(Connector connector, LocalTaskImpl localTask, Activity activity, boolean debugEnabled) {
		super(connector, localTask);
		this.activity = activity;
		this.debugEnabled = debugEnabled;
	}

	@Override
	protected void logIn(InputContext data) {
		if (debugEnabled) {
			Log.i("uMov", "ECA local connector " + connector.getUri() + " from " + activity.getClass().getSimpleName()
					+ ", context: " + serializedContext);
		}
	}

	@Override
	protected void logOut(Result result) {
		if (debugEnabled) {
			Log.i("uMov", "ECA local connector " + connector.getUri() + " result: "
					+ (result == null ? null : result.getCode() + " " + result.getMessage() + " " + result.getExceptionMessage()));
		}
	}
}
