/*
 * Receives progress, a captured location, an error, or notice of a mock location from a
 * geocoordinate capture.
 */
package com.cyvavik.umovandroid.component;

import android.location.Location;

public interface GeocoordinateCaptureCallback {

	void onCaptureProgress();

	void onCaptureSuccess(Location location);

	void onCaptureError();

	void onCaptureUsingFakeGps();

}
