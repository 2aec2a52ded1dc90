/*
 * Static and instance helpers for the app: charset conversion, date and size checks, file reading,
 * copying and deletion, screen-unit math, package queries, and WebView setup with a download
 * listener. Instance methods use the Context given to the constructor, which also loads system
 * parameters and the feature toggle once. Only the geocoordinate precision check reads those
 * cached values; the media size checks and the icon URL builder reload parameters on every call.
 * Most file and IO helpers swallow exceptions and report failure through a return value instead.
 */
package com.cyvavik.umovandroid.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.ReadBytesResult;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.UMovTroublesOnExecutionLogService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTimeComparator;

public class UMovUtils {

	private Context context;

	private SystemParameters systemParameters;
	private FeatureToggle featureToggle;

	/**
	 * Parameters and toggle are read once here, so geocoordinateHasMinimalPrecision does not see
	 * later changes until a new instance is created.
	 */
	public UMovUtils(Context context) {
		this.context = context;

		systemParameters = new SystemParametersService(this.context).getSystemParameters();
		featureToggle = new FeatureToggleService(context).getFeatureToggle();
	}

	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTime() {
		// Fourteen digits, from year down to seconds, in the device's default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return df.format(new Date());
	}

	/**
	 * ISO-8859-1 maps each char up to 0xFF to exactly one byte, so getDecodedData(byte[]) reverses
	 * it. A null input returns null, and chars above 0xFF become the charset's replacement byte.
	 */
	public static synchronized byte[] getEncodedData(String data) {
		byte[] bytes = null;

		if (data == null) {
			return bytes;
		}

		try {
			bytes = data.getBytes("ISO-8859-1");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bytes;
	}

	/**
	 * Returns null, after printing the stack trace, when the charset name is unsupported or data
	 * is null.
	 */
	public static synchronized String getDecodedData(byte[] data, String charSet) {
		try {
			return new String(data, charSet);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static synchronized String getDecodedData(byte[] data) {
		try {
			return new String(data, "ISO-8859-1");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Trimming happens after the emptiness test, so "  ab " gives "ab" and "   " gives "". Any
	 * toString failure also yields "".
	 */
	public static String nullValidade(Object value) {
		if (value == null)
			return "";

		try {
			return TextUtils.isEmpty(value.toString()) ? "" : value.toString().trim();
		} catch (Exception e) {
			return "";
		}

	}

	/**
	 * MODE_PRIVATE replaces any earlier content of the app-private file. Bytes use the platform
	 * default charset, and write errors are dropped silently.
	 */
	public static void writeFile(String fileName, String strData, Context context) {
		OutputStream out = null;
		try {
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(strData.getBytes());
		} catch (Exception e) {
		} finally {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Type 1 queries services and type 0 queries activities. Any other type returns true without
	 * querying.
	 */
	public static synchronized boolean applicationExistsOnDevice(Context context, Intent intent, int type) {

		// type 1: service, type 0: activity
		if (type == 1) {
			return !context.getPackageManager().queryIntentServices(intent, PackageManager.GET_SERVICES).isEmpty();
		} else if (type == 0) {
			return !context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES).isEmpty();
		} else {
			return true;
		}
	}

	/**
	 * Flags 0 only asks whether the package is known. NameNotFoundException is the not-installed
	 * signal.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void clearObjectAndCallSystemGc(Object object) {
		System.gc();
	}

	/**
	 * Inserts a size segment before the icon's file name and returns the new URL. It returns "" if
	 * building the URL throws, for example on a null URL.
	 */
	public String getUrlIconDownloadWithScreenDensity(String iconUrl, Context context, boolean dontUseIconSizeParameter,
			int iconValueType) {

		PhoneParametersService phoneParametersService = new PhoneParametersService(this.context);
		SystemParameters systemParameter = new SystemParametersService(this.context).getSystemParameters();

		String iconSize;
		// dontUseIconSizeParameter takes precedence over iconValueType. A non-positive
		// iconValueType falls back to the density-based maximum from PhoneParametersService.
		if (dontUseIconSizeParameter) {
			// Each call keeps its own size value.
			iconSize = "";
		} else if (iconValueType > 0) {
			iconSize = String.valueOf(iconValueType);
		} else {
			iconSize = String.valueOf(phoneParametersService
					.getImageMaxSizeIconByScreenDensity(systemParameter));
		}

		try {
			if (TextUtils.isEmpty(iconSize)) {
				return iconUrl;
			} else {
				int lastSlashUrl = iconUrl.lastIndexOf('/');
				String baseUrl = iconUrl.substring(0, lastSlashUrl + 1);
				String iconName = iconUrl.substring(lastSlashUrl, iconUrl.length());
				return baseUrl + iconSize + iconName;
			}
		} catch (Exception e) {
			return "";
		}
	}

	public static int convertDpToPixel(Context context, float dp) {
		// Scales by densityDpi/160 and truncates. For example, 10dp at 480dpi gives 10 * 3.0 =
		// 30px.
		return (int) (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	public static float getRealDimensionSize(Context context, int resource) {
		float dimension = context.getResources().getDimension(resource);
		// Converts a dimension resource from pixels back to dp. For example, 48px at density 3.0
		// gives 16.
		return (dimension / context.getResources().getDisplayMetrics().density);
	}

	public static int adjustAlpha(int color, float factor) {
		// Only alpha is scaled, with rounding: alpha 255 with factor 0.5 gives 127.5, which rounds
		// to 128. RGB stay unchanged.
		int alpha = Math.round(Color.alpha(color) * factor);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return Color.argb(alpha, red, green, blue);
	}

	public void killUMovProcess() {
		// Sends the kill signal to this app's own process, so nothing after the call can be relied
		// on to run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * A null activity counts as present. Otherwise the intent must resolve to a default-category
	 * activity or a service.
	 */
	public static boolean isLibraryExists(Intent intent, Activity activity) {
		if (activity == null) {
			return true;
		}
		return (!activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty() || !activity
				.getPackageManager().queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty());
	}

	public static String removeUnprintableCharactersButKeepEnterTabAndReturn(String value) {
		if (value == null)
			return null;
		// Class intersection removes every control character except CR, LF and tab. A NUL or
		// escape character is dropped, while line breaks and tabs stay.
		return value.replaceAll("[\\p{Cntrl}&&[^\\r\\n\\t]]", "");
	}

	public synchronized void deleteUMovDirectory(Context context) {
		MultimediaLinksService multimediaLinksService = new MultimediaLinksService(context);
		// Reads the root path first, then deletes all media link records, then removes the
		// directory tree under that path.
		String rootPath = multimediaLinksService.getRootPath();
		multimediaLinksService.deleteAll();
		deleteDirectory(new File(rootPath));
	}

	public synchronized void deleteDirectory(File cache) {
		if (cache.exists()) {
			// Deletes recursively through an external rm -r and blocks the calling thread until it
			// exits. A missing directory is a no-op, and errors are ignored.
			try {
				// Waits for rm to finish and then closes the process streams.
				Process process = Runtime.getRuntime().exec(new String[] { "rm", "-r", cache.getAbsolutePath() });
				try {
					process.waitFor();
				} finally {
					process.getOutputStream().close();
					process.getInputStream().close();
					process.getErrorStream().close();
				}
			} catch (Exception e) {
			}
		}
	}

	public boolean isUrlFromUMovEnvironment(String url) {
		if (TextUtils.isEmpty(url))
			return false;

		// Only this path fragment is checked, anywhere in the string, so the host does not matter.
		if (url.contains("/media/show/")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A null value, or a platform without MD5, returns "".
	 */
	public String createMD5(String value) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			byte[] md5hash = md.digest(value.getBytes("UTF-8"));
			return convertToHex(md5hash);

		} catch (Exception e) {
			return "";
		}
	}

	private String convertToHex(byte[] data) {
		// Signum 1 reads the digest as a positive magnitude. toString(16) writes it in lowercase
		// hex with no leading zeros.
		BigInteger bi = new BigInteger(1, data);
		String hex = bi.toString(16);
		return hex;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isMarshmallowOrHigherVersion() {
		// Each version check compares the running SDK level with the named release. TargetApi only
		// affects lint.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isOreoOrHigherVersion() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	public Uri getUriForFile(Context context, File imagePhoto) {
		// The authority must equal a FileProvider authority declared for the app, or getUriForFile
		// throws IllegalArgumentException.
		return FileProvider.getUriForFile(context, "com.cyvavik.twi.provider", imagePhoto);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isIceCreamSandwichOrHigherVersion() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isNougatOrHigherVersion() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isLollipopOrHigherVersion() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * Unlike the static overload, this checks activities only and needs a non-null activity.
	 */
	public boolean isLibraryExists(Activity activity, Intent intent) {
		return !activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * Reads the whole file into one array, sized from file.length() cast to int, with a single
	 * read call. A missing file sets success false, flags related history for deletion and
	 * optionally logs. A read exception sets success false with the exception text but leaves the
	 * deletion flag unset.
	 */
	public ReadBytesResult getBytesFromFile(String pathFile, boolean saveExceptionOnErrorFileTxt) {

		ReadBytesResult resultFile = new ReadBytesResult();

		File file = new File(pathFile);

		BufferedInputStream buf = null;
		FileInputStream fis = null;

		try {

			byte[] bytes = null;

			if (file.exists()) {
				bytes = new byte[(int) file.length()];

				fis = new FileInputStream(file);
				buf = new BufferedInputStream(fis);
				buf.read(bytes, 0, bytes.length);

				resultFile.setSuccess(true);
				resultFile.setData(bytes);
			} else {
				resultFile.setSuccess(false);
				resultFile.setMustDeleteHistoricalWithRelationshipWithThisFile(true);
				String messageLogError = UMovApplication.getInstance().getResources().getString(R.string.fileReadError);
				resultFile.setMessage(messageLogError);

				if (saveExceptionOnErrorFileTxt) {
					new UMovTroublesOnExecutionLogService(context).saveErrorLogFile("A mídia no caminho " + pathFile
							+ " não foi encontrada");
				}

				buf = null;
			}

		} catch (Exception ex) {
			resultFile.setSuccess(false);
			resultFile.setMessage(ex.toString());

			if (saveExceptionOnErrorFileTxt) {
				new UMovTroublesOnExecutionLogService(context)
						.saveExceptionOnLogFile(
								ex,
								"A mídia no caminho " + pathFile
										+ " não conseguiu ser lida no momento do seu envio");
			}
		} finally {
			// Closes the buffered stream first, then the file stream; close errors are ignored.
			try {
				if (buf != null) {
					buf.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (Exception ex) {
			}
		}

		return resultFile;
	}

	public boolean deleteFile(String pathFile) {
		try {
			File file = new File(pathFile);
			// Returns false for a missing file or a failed delete, as well as on exceptions.
			return file.delete();
		} catch (Exception ex) {
			return false;
		}
	}

	public void openKeyboard(View editTextView, InputMethodManager imm) {
		imm.showSoftInput(editTextView, InputMethodManager.SHOW_IMPLICIT);
	}

	public void closeKeyboard(View editTextView, InputMethodManager imm) {
		// Hides the keyboard through the view's application window token, and only while the input
		// method manager reports it is active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(editTextView.getApplicationWindowToken(), 0);
		}
	}

	public long convertToCents(String value) {
		// Double.toString gives the shortest decimal form. So "12.345" becomes 1234.5 after
		// movePointRight(2), and longValue truncates that to 1234. Null or non-numeric text
		// throws.
		return new BigDecimal(Double.toString(Double.parseDouble(value))).movePointRight(2).longValue();
	}

	public static void sleep(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static String removeNonNumericChars(String value) {
		if (TextUtils.isEmpty(value))
			return "";
		// For example, "(51) 9-88" gives "51988".
		return value.replaceAll("[^0-9]", "");
	}

	public boolean isExpiredDateAndTime(String dateAndTime, int expiredTime) {
		// expiredTime is in minutes. An empty date or zero minutes counts as expired.
		if (!TextUtils.isEmpty(dateAndTime) && expiredTime != 0) {
			DateFormatter dateFormatter = new DateFormatter();
			Date dateAndTimeReal = dateFormatter.convertStringInternalFormatToDateAndTime(dateAndTime);
			// 60L forces long arithmetic so large minute counts cannot overflow int. For example,
			// 30 minutes adds 1,800,000 ms.
			Date newDate = new Date(dateAndTimeReal.getTime() + (expiredTime * 60L * 1000));
			Calendar dateActual = Calendar.getInstance();
			Calendar dateForCompare = Calendar.getInstance();
			dateForCompare.setTime(newDate);
			// True only when now is strictly after the computed deadline.
			return dateActual.after(dateForCompare);
		} else {
			return true;
		}
	}

	/**
	 * The limit is in kilobytes, and integer division drops partial KB; a limit of zero or less
	 * means no limit. For example, limit 500 with 600000 bytes gives 585 > 500, so true.
	 */
	public boolean photoExceedsSize(int bytesFiles) {
		SystemParameters systemParameters = new SystemParametersService(context).getSystemParameters();
		return systemParameters.getPhotoSectionFieldMaxSize() > 0
				&& systemParameters.getPhotoSectionFieldMaxSize() < (bytesFiles / 1024);
	}

	/**
	 * Same rule as photoExceedsSize, using the document limit.
	 */
	public boolean documentExceedsSize(int bytesFiles) {
		SystemParameters systemParameters = new SystemParametersService(context).getSystemParameters();
		return systemParameters.getDocumentSectionFieldMaxSize() > 0
				&& systemParameters.getDocumentSectionFieldMaxSize() < (bytesFiles / 1024);
	}

	/**
	 * Same rule with the video limit; the size is a long here.
	 */
	public boolean videoExceedsSize(long bytesFiles) {
		SystemParameters systemParameters = new SystemParametersService(context).getSystemParameters();
		return systemParameters.getVideoSectionFieldMaxSize() > 0
				&& systemParameters.getVideoSectionFieldMaxSize() < (bytesFiles / 1024);
	}

	/**
	 * Creates or truncates dst, then transfers src's channel from position 0 with one call. Any
	 * error is swallowed, so the caller gets no result.
	 */
	public void copyFile(File src, File dst) {
		FileInputStream inStream = null;
		FileOutputStream outStream = null;

		FileChannel source = null;
		FileChannel destination = null;
		try {
			inStream = new FileInputStream(src);
			outStream = new FileOutputStream(dst);
			source = inStream.getChannel();
			destination = outStream.getChannel();
			source.transferTo(0, source.size(), destination);
		} catch (Exception ex) {
		} finally {
			try {
				if (inStream != null)
					inStream.close();
			} catch (Exception ex) {
			}
			try {
				if (outStream != null)
					outStream.close();
			} catch (Exception ex) {
			}
			try {
				if (source != null)
					source.close();
			} catch (Exception ex) {
			}
			try {
				if (destination != null)
					destination.close();
			} catch (Exception ex) {
			}
		}
	}

	public static boolean isXLargeScreen(Context context) {
		// Masks out the size bits of screenLayout. XLARGE is the largest size value, so >= matches
		// only extra-large screens.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public void addSettingsOnWebView(final WebView view, final WebViewClient client, final WebChromeClient chromeClient) {
		// The default overload clears cache and history.
		addSettingsOnWebView(view, client, chromeClient, true);
	}

	public void addSettingsOnWebView(final WebView view, final WebViewClient client, final WebChromeClient chromeClient,
			boolean clearHistory) {

		// Turns on cookie acceptance process-wide, not only for this view.
		CookieManager.getInstance().setAcceptCookie(true);

		if (client != null)
			view.setWebViewClient(client);
		if (chromeClient != null)
			view.setWebChromeClient(chromeClient);

		if (clearHistory) {
			view.clearCache(true);
			view.clearHistory();
		}
		// PDF downloads open in an external viewer; anything else is queued in DownloadManager
		// using this class's context. Failures in either branch are ignored, and the client's
		// onPageFinished is still called afterward.
		view.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
					long contentLength) {

				try {
					if (mimeType.equals("application/pdf")) {
						showPDFFileOnViewer(url, view);
					} else {
						downloadContentByUrl(url);
					}
				} catch (Exception ex) {
				}

				if (client != null) {
					client.onPageFinished(view, url);
				}
			}
		});

		WebSettings webSettings = view.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);
		// Uses cached content even if stale, and goes to the network only when nothing is cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		if (UMovUtils.isLollipopOrHigherVersion()) {
			// Compatibility mode lets HTTPS pages load some HTTP content. The setting only exists
			// from Lollipop.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}

	private void showPDFFileOnViewer(String url, WebView view) {
		Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
		pdfIntent.setDataAndType(Uri.parse(url), "application/pdf");
		view.getContext().startActivity(pdfIntent);
	}

	private void downloadContentByUrl(String url) {
		DownloadManager.Request request;
		request = new DownloadManager.Request(Uri.parse(url));
		request.allowScanningByMediaScanner();
		// The notification stays visible after the download completes.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		dm.enqueue(request);
	}

	public boolean thereIsUMovMeActivityOnAndroidActivityStack() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans up to 30 tasks and returns true as soon as one task's top activity belongs to this
		// app's package.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(30);
		for (ActivityManager.RunningTaskInfo i : taskInfo) {
			String pkg = i.topActivity.getPackageName();
			if (pkg.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public boolean isToday(Date date) {
		// DateTimeComparator's date-only instance ignores the time of day.
		return DateTimeComparator.getDateOnlyInstance().compare(new Date(), date) == 0 ? true : false;
	}

	public boolean geocoordinateHasMinimalPrecision(long precision) {
		boolean gpsHasMinimumPrecision = true;
		boolean doNotSaveGeocoordinatesIfTheyAreOutOfPrecision = this.featureToggle.isDoNotSaveGeocoordinatesOutOfPrecision();

		// The check runs only when the toggle is on and a positive minimum is set; otherwise every
		// reading passes. A larger precision value fails, so with a minimum of 50, a precision of
		// 80 fails and 50 passes.
		if (doNotSaveGeocoordinatesIfTheyAreOutOfPrecision && this.systemParameters.getGpsMinimalCoordinatePrecision() > 0){
			gpsHasMinimumPrecision = precision > this.systemParameters.getGpsMinimalCoordinatePrecision() ? false : true;
		}

		return gpsHasMinimumPrecision;
	}

}
