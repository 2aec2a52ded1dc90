/*
 * Concrete reader that builds a DataManSession from the given context, device class, port and
 * container, and connects by logging in to it.
 */
package com.solvilio.reader;

import android.content.Context;
import android.view.ViewGroup;

import com.solvilio.dataman.sdk.DataManSession;

class DeviceReader extends BaseReader {

	DeviceReader(Context context, int deviceClass, int devicePort, ViewGroup container) {
		attachDevice(DataManSession.create(context, deviceClass, devicePort, container));
	}

	@Override
	protected void initialize() {
		device.login();
	}
}
