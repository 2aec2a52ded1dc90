/*
 * Shows a non-cancelable dialog with a status label and an optional progress row, driven by
 * callers that are often worker threads. setMode builds the label from string resources or
 * LanguageService keys by mode, appends optional extra text, may hide the progress row and, for
 * most modes, replaces the Back-key cancel action. Every label or progress change is posted to a
 * Handler on the looper of the thread that built the dialog. onKeyDown turns Back into a
 * GPS-capture cancel or the current cancel action and never lets the dialog close.
 */
package com.cyvavik.umovandroid.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionCancelSync;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.geoposition.GeoPositionRequester;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;

public class ProcessingDialog extends AlertDialog {

	/**
	 * Mode values are not contiguous; any value not handled in setMode's switch, NO_MODE included,
	 * yields an empty base label.
	 */
	public static final byte NO_MODE = 0x0;
	public static final byte MODE_SENDING_DATA = 0x2;
	public static final byte MODE_EXTRACTING_DATA = 0x3;
	public static final byte MODE_PROCESSING = 0x5;
	public static final byte MODE_GPS_CAPTURE_RETRY = 0x7;
	public static final byte MODE_GPS_CAPTURE_RETRY_WITHOUT_CANCEL = 0x8;
	public static final byte MODE_DOWNLOADING_IMAGE = 0x9;
	public static final byte MODE_SENDING_MEDIAS = 0xA;
	public static final byte MODE_GPS_TEST = 0xB;
	public static final byte MODE_URL_GPS_TEST = 0xC;
	public static final byte MODE_DOWNLOADING_APK = 0xD;
	public static final byte MODE_LOADING_AND_COMPRESSING_VIDEO = 0xE;

	/**
	 * Last mode passed to setMode; a byte field starts at 0, which equals NO_MODE, so withoutMode
	 * is true until the first setMode call.
	 */
	private byte mode;
	private TextView labelView;
	private View progressContainer;
	private View progressBarView;
	private TextView progressCurrent;
	private TextView progressTotal;
	private Handler handler;
	/**
	 * Run on Back; setMode overwrites it for most modes, so a value from setCancelAction only
	 * survives a later setMode in the GPS test, URL GPS test and video modes or for unhandled
	 * values.
	 */
	private LinkedAction cancelAction;
	private Activity activity;
	private GeoPositionRequester geoPositionRequester;

	public ProcessingDialog(Activity context) {
		super(context);
		// Assigned before setView, which builds the theme service from it.
		this.activity = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.processing_dialog, null);
		setView(view);
		setCancelable(false);
		// Bound to the constructing thread's looper; all view updates below are posted here, so
		// they run on that thread in call order.
		this.handler = new Handler(Looper.myLooper());
	}

	/**
	 * Builds only the underlying dialog; activity, handler and the cached views stay unset.
	 */
	protected ProcessingDialog(Context context) {
		super(context);
	}

	/**
	 * Caches the child views used by setMode and the progress methods, and paints the bar with the
	 * theme's primary component color.
	 */
	@Override
	public void setView(View view) {
		super.setView(view);
		labelView = (TextView) view.findViewById(R.id.processing_dialog_label);
		progressContainer = view
				.findViewById(R.id.processing_dialog_progress_container);
		progressBarView = view
				.findViewById(R.id.processing_dialog_progress_bar);
		progressCurrent = (TextView) view
				.findViewById(R.id.processing_dialog_progress_current);
		progressTotal = (TextView) view
				.findViewById(R.id.processing_dialog_progress_total);
		progressBarView
				.setBackgroundColor(new CustomThemeService(activity)
						.getComponentsPrimaryColorInARGB());
	}

	public void setGeoPositionRequester(
			GeoPositionRequester geoPositionRequester) {
		this.geoPositionRequester = geoPositionRequester;
	}

	public void setCancelAction(LinkedAction cancelAction) {
		this.cancelAction = cancelAction;
	}

	public void setMode(byte mode) {
		setMode(mode, null);
	}

	public boolean withoutMode(){
		return this.mode == NO_MODE;
	}
	
	public void setMode(byte mode, String specificMode) {
		setMode(mode, specificMode, true);
	}
	
	public void setMode(byte mode, String specificMode, boolean resetProgress) {
		this.mode = mode;

		final StringBuilder label = new StringBuilder();

		// SENDING_DATA and DOWNLOADING_APK install a new ActionCancelSync, the GPS test, URL GPS
		// test and video modes keep the current cancel action, and every other handled mode clears
		// it.
		switch (mode) {
		case MODE_PROCESSING:
			label.append(activity.getResources().getString(
					R.string.processing));
			cancelAction = null;
			break;
		case MODE_SENDING_DATA:
			label.append(activity.getString(R.string.processingDialogTransferring));
			cancelAction = new ActionCancelSync(activity);
			break;
		case MODE_DOWNLOADING_APK:
			label.append(activity.getResources().getString(
					R.string.downloadingApk));
			cancelAction = new ActionCancelSync(activity);
			break;
		case MODE_EXTRACTING_DATA:
			label.append(activity.getString(R.string.processingDialogUpdating));
			cancelAction = null;
			break;
		case MODE_GPS_CAPTURE_RETRY:
			label.append(LanguageService.getValue(activity,
					"geoCoordinate.waitCapture"));
			cancelAction = null;
			break;
		// Same label as MODE_GPS_CAPTURE_RETRY; the difference lies in onKeyDown, which only
		// cancels GPS capture for the plain retry mode.
		case MODE_GPS_CAPTURE_RETRY_WITHOUT_CANCEL:
			label.append(LanguageService.getValue(activity,
					"geoCoordinate.waitCapture"));
			cancelAction = null;
			break;
		case MODE_DOWNLOADING_IMAGE:
			label.append(LanguageService.getValue(activity,
					"message.downloadingImage"));
			cancelAction = null;
			break;
		case MODE_SENDING_MEDIAS:
			label.append(activity.getResources().getString(
					R.string.sendingMedias));
			cancelAction = null;
			break;
		case MODE_GPS_TEST:
			label.append(LanguageService.getValue(activity,
					"tests.capturecoordinates"));
			break;
		case MODE_URL_GPS_TEST:
			label.append(LanguageService.getValue(activity,
					"tests.sendingcoordinates"));
			break;
		case MODE_LOADING_AND_COMPRESSING_VIDEO:
			label.append(activity.getString(R.string.loadingAndCompressingVideo));
		}

		// Extra text goes after one space, or stands alone when the base label is empty:
		// MODE_PROCESSING with "3/10" gives the processing text, a space, then "3/10"; NO_MODE
		// with "3/10" gives just "3/10".
		if (!TextUtils.isEmpty(specificMode)) {
			if (label.length() > 0) {
				label.append(' ');
			}
			label.append(specificMode);
		}

		// The hide is posted before the label update, so the handler runs them in that order.
		if(resetProgress){
			hideProgress();
		}
		
		this.handler.post(new Runnable() {
			public void run() {
				labelView.setText(label.toString());
			}
		});

	}

	/**
	 * Show progress on screen
	 * 
	 * @param pCurrent
	 *            - current change
	 * @param pStarted
	 *            - index that is starting to work
	 * @param pTotalToFinish
	 *            - amount of changes after pStarted index that will be
	 *            processed
	 */
	public void showProgress(final int pCurrent, final int pStarted,
			final int pTotalToFinish) {
		handler.post(new Runnable() {
			public void run() {
				try {
					progressContainer.setVisibility(View.VISIBLE);
					progressCurrent.setText(new Integer(pCurrent).toString());
					progressTotal.setText(new Integer(pTotalToFinish)
							.toString());
					// The percent is taken over the span from pStarted to pTotalToFinish
					// inclusive: current 5, started 1, total 10 gives 10 items and 50. With
					// pStarted one above pTotalToFinish the divisor is 0, the division throws and
					// the catch hides the row.
					int calculatedTotal = pTotalToFinish - pStarted + 1;
					updateProgressBarWithPercent(pCurrent * 100
							/ calculatedTotal);
				} catch (Exception e) {
					progressContainer.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Sizes the bar through its LinearLayout weight, so its parent must be a LinearLayout; the
	 * visible share depends on this weight against the siblings' weights in the layout.
	 */
	private void updateProgressBarWithPercent(int percent) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBarView
				.getLayoutParams();
		layoutParams.weight = percent;
		progressBarView.setLayoutParams(layoutParams);
	}

	public void hideProgress() {
		handler.post(new Runnable() {
			public void run() {
				progressContainer.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The GPS cancel is checked first and needs both a requester and MODE_GPS_CAPTURE_RETRY;
		// in that mode setMode has already cleared cancelAction.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.geoPositionRequester != null &&
			this.mode == MODE_GPS_CAPTURE_RETRY) {
			this.geoPositionRequester.onCanceled();
		}else if (keyCode == KeyEvent.KEYCODE_BACK && cancelAction != null) {
			cancelAction.executeOnCurrentThread();
			return true; // do not propagate
		}
		return true;// don't cancel if pressed back button
	}
}
