/*
 * Offers a diagnostics menu with a network test, a GPS test, the external storage status and the
 * device identifier, and leaves the network entry out when settings hide it. The selected list
 * position is mapped back to a test by one of two switches, because hiding the network entry moves
 * every later position down by one. The GPS test first checks location permission and then
 * captures a fix. A worker thread probes the server base taken from the geo-position URL. Both
 * results are appended to a shared status buffer, which is shown in a message after the progress
 * dialog is dismissed through the activity's handler.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.location.Location;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.component.GeocoordinateCaptureCallback;
import com.cyvavik.umovandroid.component.GettingGeocoordinate;
import com.cyvavik.umovandroid.model.SettingsProperties;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.sync.CommunicationTest;
import com.cyvavik.umovandroid.util.ExternalStorageAnalyzer;
import com.cyvavik.umovandroid.view.ProcessingDialog;
import com.cyvavik.umovandroid.view.lib.TTActivityBase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ActionActivityLoginTests extends ActionBehavior {

	/**
	 * These are the list positions when the network test is shown; the hidden-network switch uses
	 * its own literal positions, each one lower.
	 */
	private static final int NETWORK_TEST = 0;
	private static final int GPS_TEST = 1;
	private static final int SDCARD_STATUS = 2;
	private static final int DEVICE_ID = 3;

	/**
	 * Created on the handler when capture reports progress; communicationGPSServerTest later
	 * changes its mode and showMessageResult dismisses it.
	 */
	private ProcessingDialog gpsTestProcessingDialog;

	/**
	 * Starts as "Status:\n", and every completed GPS test appends to it; it is never reset between
	 * tests on the same instance.
	 */
	private StringBuilder bufferMessage;
	private SettingsProperties settingsProperties;

	public ActionActivityLoginTests(Activity activity) {
		super(activity, false);
		this.bufferMessage = new StringBuilder("Status:\n");
		// Settings are read once, so run() and onSelectItemAlertList see the same hide-network
		// flag, and the list order agrees with the position mapping.
		this.settingsProperties = new SettingsPropertiesService(activity).getSettingsProperties();
	}

	@Override
	public void run() {

		// The order of additions fixes the positions decoded later: with the network entry hidden,
		// GPS is position 0 and the device id is position 2.
		ArrayList<String> listStrings = new ArrayList<String>();

		if (!settingsProperties.isHideOptionNetworkTest()) {
			listStrings.add(LanguageService.getValue(this.getActivity(), "tests.testnetwork")); // 0
		}

		listStrings.add(LanguageService.getValue(this.getActivity(), "tests.testgps")); // 0 or 1
		listStrings.add(LanguageService.getValue(this.getActivity(), "tests.externalStorageStatus")); // 1 or 2
		listStrings.add(this.getActivity().getString(R.string.deviceId)); // 2 or 3

		this.showAlertList(listStrings, this.getActivity().getString(R.string.options), true, true);
	}

	@Override
	protected void onSelectItemAlertList(Object itemObject, int position) {
		// Chooses the switch that matches the list built in run(); with the network entry hidden,
		// position 0 means GPS rather than the network test.
		if (settingsProperties.isHideOptionNetworkTest()) {
			switchWhenHideOptionNetworkTest(position);
		} else {
			switchWhenShowOptionNetworkTest(position);
		}
	}

	private void switchWhenShowOptionNetworkTest(int position) {
		switch (position) {
			case NETWORK_TEST: {
				new CommunicationTest(this.getActivity()).sync();
				break;
			}
			case GPS_TEST: {
				this.getGPSCoordinates();
				break;
			}

			case SDCARD_STATUS: {
				this.showSDCardStatus();
				break;
			}

			case DEVICE_ID: {
				this.showDeviceId();
				break;
			}
		}
	}

	private void switchWhenHideOptionNetworkTest(int position) {
		switch (position) {
			case 0: {
				this.getGPSCoordinates();
				break;
			}
			case 1: {
				this.showSDCardStatus();
				break;
			}
			case 2: {
				this.showDeviceId();
				break;
			}
		}
	}

	private void showDeviceId() {
		String devicedId = new PhoneParametersService(this.getActivity()).getuMovDeviceId();
		this.showMessage(devicedId);
	}

	private void showSDCardStatus() {
		String message = "";

		// When external storage is not usable, nothing is shown, because the message is built and
		// shown only inside this branch.
		if (new MultimediaLinksService(this.getActivity()).externalStorageIsOk()) {
			ExternalStorageAnalyzer externalStorageAnalyzer = new ExternalStorageAnalyzer();

			// Each line pairs a localized label with one analyzer value (total space, free space,
			// then usage percentage followed by "%").
			message = LanguageService.getValue(this.getActivity(), "tests.totalSpace") + " " + externalStorageAnalyzer.getExternalTotalSpaceInGB() + "\n" +
					LanguageService.getValue(this.getActivity(), "tests.freeSpace") + " " + externalStorageAnalyzer.getExternalAvailableSpaceInGB() + "\n" +
					LanguageService.getValue(this.getActivity(), "tests.usagePercentage") + " " + externalStorageAnalyzer.getExternalUsagePercentage() + "%";
			this.showMessage(message);
		}
	}

	private void createAndShowGPSTestProcessingDialog() {

		((TTActivityBase) getActivity()).getHandler().post(new Runnable() {

			@Override
			public void run() {
				gpsTestProcessingDialog = new ProcessingDialog(getActivity());
				gpsTestProcessingDialog.setCancelAction(new ActionGPSTestCancel(getActivity(), gpsTestProcessingDialog));
				gpsTestProcessingDialog.setMode(ProcessingDialog.MODE_GPS_TEST);
				gpsTestProcessingDialog.show();
			}
		});

	}

	private void dismissGPSTestProcessingDialog() {

		((TTActivityBase) getActivity()).getHandler().post(new Runnable() {

			@Override
			public void run() {
				// The isShowing check skips the dismiss when the dialog is already closed, for
				// example through its cancel action.
				if (gpsTestProcessingDialog.isShowing()) {
					gpsTestProcessingDialog.dismiss();
				}
			}
		});

	}

	private void getGPSCoordinates() {

		MarshmallowOrHigherVersionDangerousPermissionsService marshmallowOrHigherVersionDangerousPermissionsService
				= new MarshmallowOrHigherVersionDangerousPermissionsService(getActivity());

		// The capture runs only when verifyGpsPermissions(0) returns true; otherwise this method
		// does nothing more.
		if (marshmallowOrHigherVersionDangerousPermissionsService.verifyGpsPermissions(0)) {
			getGeocoordinatesAfterGrantedPermissions();
		}

	}

	private void getGeocoordinatesAfterGrantedPermissions() {
		GeocoordinateCaptureCallback geocoordinateCaptureCallback
				= new GeocoordinateCaptureCallback() {
			@Override
			public void onCaptureProgress() {
				createAndShowGPSTestProcessingDialog();

			}

			@Override
			public void onCaptureSuccess(Location l) {
				try {
					// The fix's latitude and longitude go on to the server probe, which appends
					// the results and shows them.
					communicationGPSServerTest(l.getLatitude(), l.getLongitude());
				} catch (Exception e) {
				}
			}

			@Override
			public void onCaptureError() {
				try {
					// Reports (0, 0) on a capture error; finalizeAndShowMessage treats exactly
					// that pair as a failed GPS request and leaves out the coordinates.
					communicationGPSServerTest(0, 0);
				} catch (Exception e) {
				}
			}

			@Override
			public void onCaptureUsingFakeGps() {
				// Do nothing
			}
		};

		new GettingGeocoordinate(
				this.getActivity(),
				geocoordinateCaptureCallback
		).getGeocoordinate(false);
	}

	/**
	 * The progress dialog is dismissed before the accumulated buffer text is shown.
	 */
	private void showMessageResult() {
		dismissGPSTestProcessingDialog();
		showMessage(bufferMessage.toString());
	}

	private String getGPSUrlForTest() {

		SystemParametersService systemParametesService = new SystemParametersService(this.getActivity());
		String urlGeoPosition = systemParametesService.getSystemParameters().getUrlGeoPosition();

		try {
			// Keeps the prefix before "sync_gps", so a URL of the form base + "sync_gps..." yields
			// base. When the marker is missing, indexOf returns -1 and substring throws, so "" is
			// returned; new URL("") then throws and the probe reports OFFLINE.
			return urlGeoPosition.substring(0, urlGeoPosition.indexOf("sync_gps"));

		} catch (Exception e) {
		}

		return "";
	}

	private void communicationGPSServerTest(final double latitude, final double longitude) {

		// Switches the visible dialog into URL-test mode before the request starts; the dialog
		// field must already have been created by onCaptureProgress.
		gpsTestProcessingDialog.setMode(ProcessingDialog.MODE_URL_GPS_TEST);

		// Criamos o objeto thread e sobrescrevemos o seu metodo run()
		new Thread(new Runnable() {

			public void run() {
				HttpURLConnection connection = null;
				String result = "";
				try {
					URL url = new URL(getGPSUrlForTest());
					connection = (HttpURLConnection) url.openConnection();
					connection.connect();
					// Only HTTP 200 counts as reachable and is reported with the localized OK
					// text; any other code, or any exception, yields "OFFLINE".
					result = (connection.getResponseCode() == 200) ? LanguageService.getValue(getActivity(), "general.ok"): "OFFLINE";

				} catch (Exception e) {
					result = "OFFLINE";
				} finally {
					if (connection != null) {
						// Disconnecting in finally releases the connection whether connect
						// succeeded or threw.
						connection.disconnect();
					}
				}

				// Runs on the worker thread after the probe; message building is handed to
				// runAndCheckResult.
				finalizeAndShowMessage(latitude, longitude, result);
			}

		}).start();

	}

	private void finalizeAndShowMessage(final double latitude, final double longitude, final String gpsServerStatus) {

		runAndCheckResult(new Runnable() {

			@Override
			public void run() {
				// Exactly (0, 0) is the marker sent by onCaptureError, so it produces the fail
				// text without coordinates.
				if (latitude == 0 && longitude == 0) {
					buildGeneralMessage(LanguageService.getValue(getActivity(), "tests.fail"), gpsServerStatus);
				} else {
					buildGeneralMessage(LanguageService.getValue(getActivity(), "general.ok"), gpsServerStatus);
					buildCoordinatesMessage(latitude, longitude);
				}
				showMessageResult();
			}
		});
	}

	private void buildGeneralMessage(String gpsStatus, String gpsServerStatus) {
		bufferMessage.append(LanguageService.getValue(this.getActivity(), "tests.request"));
		// Status words are upper-cased, so a localized "ok" is shown as "OK".
		bufferMessage.append(' ').append(gpsStatus.toUpperCase()).append("\n");

		bufferMessage.append(LanguageService.getValue(this.getActivity(), "tests.sendgpsserver"));

		bufferMessage.append(' ').append(gpsServerStatus.toUpperCase()).append("\n");
	}

	private void buildCoordinatesMessage(double latitude, double longitude) {
		bufferMessage.append(LanguageService.getValue(this.getActivity(), "tests.coordinates")).append("\n");
		// Coordinates are appended as raw doubles separated by a space, with no trailing newline.
		bufferMessage.append(latitude).append(" ").append(longitude);
	}

}
