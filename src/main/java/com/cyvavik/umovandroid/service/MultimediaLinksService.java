/*
 * Stores, locates and displays media files kept on external storage, and keeps a static key-to-URL
 * map that mirrors the multimedia link records saved through the DAO. Each media item gets an id
 * from its URL, and the id becomes a ".umov" file under either the app directory or its
 * "original_image" subdirectory. Saving a file records its link through createOrUpdate, which also
 * updates the map, so later calls to mustDownloadMedia can skip a download when the stored URL
 * still matches. Images reach views either through Picasso or through an ImageLoader, whose
 * delegate is pointed at these same file paths. loadMultimediaLinks should run before the
 * existence checks, because those checks read only the map.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.cyvavik.umovandroid.dao.MultimediaLinksDAO;
import com.cyvavik.umovandroid.imageloader.DefaultImageLoaderDelegate;
import com.cyvavik.umovandroid.imageloader.ImageDownloadMode;
import com.cyvavik.umovandroid.imageloader.ImageLoader;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.MultimediaLinks;
import com.cyvavik.umovandroid.model.SettingsProperties;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.util.ExternalStorageAnalyzer;
import com.cyvavik.umovandroid.util.RecyclingBitmapDrawable;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;
import java.util.List;

public class MultimediaLinksService extends CrudService<MultimediaLinks> {

	/**
	 * Static, so every instance shares one map; keys come from createMultimediaKey and values are
	 * the URLs last saved for that key. Hashtable makes each single put or get synchronized, but
	 * not a sequence of calls.
	 */
	private static Hashtable<String,String> mediaUrlsByKey = new Hashtable<String,String>();
	/**
	 * Points at the "uMov" folder at the root of external storage; umovDirectory is the apk-named
	 * folder inside it, and originalImageDirectory sits one level further down.
	 */
	private File rootDirectory;
	private File originalImageDirectory;
	private File umovDirectory;
	/**
	 * Set only when the constructor receives an Activity; showToastMessage,
	 * downloadOthersMediaTypes and the UI-thread callbacks all dereference it.
	 */
	protected Activity activity;
	private Bitmap defaultImage;
	protected UMovUtils utils;
	protected SystemParameters systemParameters;
	private FeatureToggle featureToggle;
	
	public MultimediaLinksService(Context context) {
		super(new MultimediaLinksDAO(context));
		if (context instanceof Activity) {
			this.activity = (Activity) getContext();
		}
		SettingsPropertiesService settingsPropertiesService = new SettingsPropertiesService(getContext());
		SettingsProperties settingsProperties = settingsPropertiesService.getSettingsProperties();
		String apkName = settingsProperties.getApkName();
		String rootPath = getRootPath();
		rootDirectory = new File(rootPath);
		umovDirectory = new File(rootPath + File.separator + apkName);
		originalImageDirectory = new File(umovDirectory.getAbsolutePath()+ File.separator + "original_image");
		
		SystemParametersService systemParametersService = new SystemParametersService(context);
		systemParameters = systemParametersService.getSystemParameters();
		utils = new UMovUtils(context);
		
		FeatureToggleService featureToggleService = new FeatureToggleService(context);
		featureToggle = featureToggleService.getFeatureToggle();
	}
	
	/**
	 * Writes static settings on ImageLoader, so they apply to every loader created afterwards. The
	 * values come from a freshly fetched SystemParameters, not from the field loaded in the
	 * constructor.
	 */
	public void configureGlobalImageLoaderSettings() {
		SystemParametersService systemParametersService = getServiceProvider().getService(SystemParametersService.class);
		SystemParameters systemParameters = systemParametersService.getSystemParameters();
		ImageLoader.setMemoryCacheSize(systemParameters.getImageMemoryCacheSize());

		ImageLoader.setThreadPoolSize(systemParameters.getImageLoaderThreadPoolSize());
		
		ImageLoader.setImageDownloadMode(ImageDownloadMode.getByIdentifier(systemParameters.getImageDownloadMode()));
	}
	
	public String getRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()+
				File.separator
				+ "uMov";	
	}

	/**
	 * Removes the three fixed-name images from the original-image folder and every file listed in
	 * the DAO, then empties the map. The DAO rows themselves are left in place.
	 */
	public void deleteAllMultimediaFiles() {
		DataResult<MultimediaLinks> dataResult = getDAO().retrieveAll();
		List<MultimediaLinks> multimediaLinks = dataResult.getQueryResult();
		File file =getFile("BACKGROUND_IMAGE");
		file.delete();
		file =getFile("LOGO_1"); //deleta logo do white label
		file.delete();
		file =getFile("LOGO_2"); //deleta logo do white label
		file.delete();
		for (MultimediaLinks multimediaLink : multimediaLinks) {
			// Each link's own size flag picks the folder, so a link stored as an original image is
			// looked up in "original_image".
			file = getFile(multimediaLink.getId(),multimediaLink.isOriginalImageSize());
			file.delete();
		}
		rootDirectory.delete();
		mediaUrlsByKey.clear();
	}
	
	public void setDefaultDrawableImage(Bitmap bitmap) {
		defaultImage = bitmap;
	}
	
	/**
	 * Falls back to the shared placeholder icon until setDefaultDrawableImage supplies a bitmap.
	 */
	public Bitmap getDefaultImageBitmap() {
		if (defaultImage == null) {
			return BitmapStaticIcons.placeholderIcon;
		}
		return defaultImage;
	}
	
	/**
	 * Deletes media until the external storage usage is back under the configured percentage. For
	 * example, with a limit of 80 and usage at 85, files are removed in the order the DAO returned
	 * them until usage is 80 or less, or until the list runs out.
	 */
	public void cleanOldestMultimedia() {
		
		ExternalStorageAnalyzer analyzer = new ExternalStorageAnalyzer();
		SystemParametersService systemParamService = new SystemParametersService(getContext());
		SystemParameters params = systemParamService.getSystemParameters();
		int limit = params.getMaxPercentageExternalStorageUsage();
		
		if (stillMustDeleteMultimedia(analyzer.getExternalUsagePercentage(), limit)) {
			
			DataResult<MultimediaLinks> allLinks = getDAO().retrieveAll();
			List<MultimediaLinks> links = allLinks.getQueryResult();
			if (links.isEmpty()) {
				return;
			}
			
			// Usage is measured again on each pass, so the loop stops as soon as enough space has
			// been freed.
			while (stillMustDeleteMultimedia(analyzer.getExternalUsagePercentage(), limit) && (!links.isEmpty())) {
				MultimediaLinks file = links.get(0);
				File fileObj = getFile(file.getId(), file.isOriginalImageSize());
				boolean deleted = fileObj.delete();
				// The DAO record is removed only when the file itself was deleted, so a record
				// never loses its file through this path alone.
				if (deleted) {
					delete(file);
				}
				// The head of the list is dropped even when deletion failed, so every pass shrinks
				// the list and the loop always ends.
				links.remove(0);
			}
		}
	}
	
	/**
	 * The same id yields two keys, one per size: ("abc", true) gives "abc_original" and ("abc",
	 * false) gives "abc".
	 */
	public String createMultimediaKey(String multimediaId, boolean isOriginalImage) {
		return new StringBuilder(multimediaId).append(isOriginalImage ? "_original" : "").toString();
	}
	/**
	 * Rebuilds the map from every stored link. The map is cleared only when the query succeeds, so
	 * a failed query leaves the old entries in place.
	 */
	public void loadMultimediaLinks() {
		DataResult<MultimediaLinks> dataResult = retrieveAll();
		if (dataResult.isOk()) {
			mediaUrlsByKey.clear();
			for (MultimediaLinks media : dataResult.getQueryResult()) {
				mediaUrlsByKey.put(createMultimediaKey(media.getId(),media.isOriginalImageSize()), media.getUrl());	
			}
		}
	}

	/**
	 * For example, ("abc", "/sdcard/uMov/app") gives "/sdcard/uMov/app/abc.umov".
	 */
	protected String mountFilePath(String multimediaId, String parentDirectory) {
		return parentDirectory+ File.separator + multimediaId + ".umov";
	}
	
	/**
	 * Consults only the in-memory map and does not check whether the file is present on disk.
	 */
	public synchronized boolean mediaExistsOnCompilationPath(String multimediaId, boolean isOriginalImage) {
		return (mediaUrlsByKey.containsKey(createMultimediaKey(multimediaId,isOriginalImage)));
	}

	/**
	 * Derives the id from the URL and always checks the non-original key; an id that cannot be
	 * derived becomes the empty string.
	 */
	public synchronized boolean mediaExistsOnCompilationPath(String url) {
		MultimediaIdResult multimediaIdResult = getMultimediaId(url);
		return (mediaUrlsByKey.containsKey(createMultimediaKey(multimediaIdResult.getMultimediaId(),false)));
	}
	
	public synchronized boolean mediaExistsOnRootPath(String multimediaId) {
		// Needs both a map entry and a file directly under the root "uMov" folder, which is where
		// moveAllMediaToCompilationPath looks for media to move.
		return (mediaUrlsByKey.containsKey(createMultimediaKey(multimediaId,false)) && (new File(mountFilePath(multimediaId,rootDirectory.getAbsolutePath()))).exists());
	}

	
	public synchronized boolean mediaBackgroundImageExistsOnRootPath(String multimediaId) {
		return (new File(mountFilePath(multimediaId,originalImageDirectory.getAbsolutePath()))).exists();
	}
	
	/**
	 * Moves each known media file from the root "uMov" folder into the apk folder. The folder is
	 * created only when the DAO holds at least one link.
	 */
	public void moveAllMediaToCompilationPath() {
		DataResult<MultimediaLinks> dataResult = getDAO().retrieveAll();
		List<MultimediaLinks> multimediaLinks = dataResult.getQueryResult();
		if (!multimediaLinks.isEmpty()) {
			createDirectory(false);
		}
		for (MultimediaLinks link : multimediaLinks) {
			if (mediaExistsOnRootPath(link.getId())) {
				File fileToMove = getMediaFileFromRootPath(link.getId());
				fileToMove.renameTo(new File(mountFilePath(link.getId(),umovDirectory.getAbsolutePath())));
				// The root path is resolved again and deleted, so nothing is left under root
				// whether or not the rename succeeded.
				fileToMove = getMediaFileFromRootPath(link.getId());
				fileToMove.delete();
			}
		}
	}
	
	/**
	 * Returns true when no entry exists for the key, or when the stored URL differs from the given
	 * one, ignoring case. Only an exact match means the cached file can be reused.
	 */
	public synchronized boolean mustDownloadMedia(String multimediaId, boolean isOriginalImage, String url) {
		if (!mediaUrlsByKey.containsKey(createMultimediaKey(multimediaId,isOriginalImage))) {
			return true;
		} else {
			return !mediaUrlsByKey.get(createMultimediaKey(multimediaId,isOriginalImage)).equalsIgnoreCase(url);	
		}
	}
	

	private File getMediaFileFromRootPath(String multimediaId) {
		return new File(mountFilePath(multimediaId,rootDirectory.getAbsolutePath()));
	}
	
	/**
	 * Copies the stream in 10 KB chunks into the folder chosen by the size flag. It returns the
	 * written file, or null on any exception. Both streams are closed in every case.
	 */
	private File saveFile(InputStream inputStream, String multimediaName, boolean isOriginalImage, String url) {
		File file = null;
		FileOutputStream fileOutputStream = null;
		try {
			String fileName;
			if (isOriginalImage) {
				fileName = mountFilePath(multimediaName,originalImageDirectory.getAbsolutePath());
			} else {
				fileName = mountFilePath(multimediaName,umovDirectory.getAbsolutePath());
			}
			fileOutputStream = new FileOutputStream(fileName);
			
			int len = 0;
			byte[] buffer = new byte[10240];

			while ((len = inputStream.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, len);
			}
			// The link is recorded only after the whole stream has been copied, so a failed write
			// never produces a map entry. Its id is derived again from the URL, not taken from
			// multimediaName.
			saveMultimediaLinks(url,isOriginalImage);
			file = new File(fileName);
		} catch (Exception e) {
			file = null;
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();		
				}
			} catch (Exception e) {
			}	
			
			try {
				if (inputStream != null) {
					inputStream.close();		
				}
			} catch (Exception e) {
			}
			
		}
		return file;
	}

	/**
	 * Returns null when the connection's input stream cannot be opened.
	 */
	private File saveFile(HttpURLConnection connection, final String multimediaName, boolean isOriginalImage, String url) {
		try {
			return saveFile(connection.getInputStream(), multimediaName, isOriginalImage, url);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Synchronized, so concurrent downloads do not create directories and write records at the
	 * same moment. It returns null when storage is not mounted, when the folder cannot be created,
	 * or when any exception occurs.
	 */
	public synchronized File saveMultimedia(InputStream inputStream, String multimediaName, boolean isOriginalImage, String url) {
		try {
			if (!externalStorageIsOk()) {
				return null;
			}
			boolean isErrorOnCreateUmovDirectory = !createDirectory(isOriginalImage);
			if (isErrorOnCreateUmovDirectory){
				showToastMessage(LanguageService.getValue(getContext(), "message.createUmovDirectoryError"));
				return null;
			}
			return saveFile(inputStream,multimediaName, isOriginalImage, url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The connection is always disconnected in finally. Unlike the stream variant, exceptions
	 * other than the IOException handled in saveFile are not caught here.
	 */
	public synchronized File saveMultimedia(HttpURLConnection connection, String multimediaName, boolean isOriginalImage, String url) {
		try {
			if (!externalStorageIsOk()) {
				return null;
			}
			boolean isErrorOnCreateUmovDirectory = !createDirectory(isOriginalImage);
			if (isErrorOnCreateUmovDirectory){
				showToastMessage(LanguageService.getValue(getContext(), "message.createUmovDirectoryError"));
				return null;
			}
			return saveFile(connection,multimediaName, isOriginalImage, url);
		} finally {
			connection.disconnect();
		}
	}
	
	private boolean createDirectory(boolean isOriginalImage) {
		if (isOriginalImage) {
			return createDirectory(originalImageDirectory);
		} else {
			return createDirectory(umovDirectory);
		}
	}
	
	/**
	 * An existing folder counts as success; otherwise the result of mkdirs, which also creates
	 * missing parent folders, is returned.
	 */
	private boolean createDirectory(File directory) {
		if (directory.exists()) {
			return true;
		} else {
			return directory.mkdirs();
		}
	}
	
	@Override
	public DataResult<MultimediaLinks> createOrUpdate(MultimediaLinks multimediaLinks) {
		DataResult<MultimediaLinks> dataResult = super.createOrUpdate(multimediaLinks);
		if (dataResult.isOk()) {
			mediaUrlsByKey.put(createMultimediaKey(multimediaLinks.getId(),multimediaLinks.isOriginalImageSize()), multimediaLinks.getUrl());
		}
		return dataResult;
	}
	
	/**
	 * Only the MEDIA_MOUNTED state passes; read-only and unmounted states are treated as
	 * unavailable.
	 */
	public boolean externalStorageIsOk() {
		boolean externalStorageIsOk = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			externalStorageIsOk = true;
		} else {
			showToastMessage(LanguageService.getValue(getContext(),"message.sdCardError"));
		}
		return externalStorageIsOk;
	}
	
	public MultimediaIdResult getMultimediaId(String url) {
		boolean isMultimediaId = true;
		String multimediaId = null;
		try {
			if (utils.isUrlFromUMovEnvironment(url)) {
				int startPos = url.lastIndexOf('/');
				int endPos = url.lastIndexOf('?');
				// A uMov URL with no '?' makes endPos -1, and substring then throws, so the result
				// is marked invalid.
				multimediaId = url.substring(startPos+1, endPos);
			} else {
				if (TextUtils.isEmpty(url)) {
					throw new Exception();
				} else {
					multimediaId = utils.createMD5(url);
					if (TextUtils.isEmpty(multimediaId)) {
						throw new Exception();
					}
				}
			}
		} catch (Exception ex) {
			// Empty URLs and empty digests arrive here as well, giving an invalid result whose
			// getMultimediaId returns the empty string.
			isMultimediaId = false;
			multimediaId = null;
		}
		return new MultimediaIdResult(isMultimediaId, multimediaId);
	}
	

	private void saveMultimediaLinks(String multimediaUrl, boolean isOriginalImage) {
		MultimediaIdResult multimediaIdResult = getMultimediaId(multimediaUrl);
		String digest = multimediaIdResult.getMultimediaId();
		MultimediaLinks multimediaLinks = new MultimediaLinks();
		multimediaLinks.setId(digest);
		multimediaLinks.setUrl(multimediaUrl);
		// The time is stored as epoch milliseconds in string form.
		multimediaLinks.setDateTime(String.valueOf(System.currentTimeMillis()));
		multimediaLinks.setOriginalImageSize(isOriginalImage);
		// Goes through the overridden createOrUpdate, so the static map is updated together with
		// the record.
		createOrUpdate(multimediaLinks);
	}
	
	/**
	 * Only builds the path, after the same storage and folder checks as saveMultimedia, and does
	 * not create the file on disk. Callers pass a multimedia id in the url parameter.
	 */
	private File createFile(String url, boolean isOriginalImage) {
		try {
			if (!externalStorageIsOk()) {
				return null;
			}
			boolean isErrorOnCreateUmovDirectory = !createDirectory(isOriginalImage);
			if (isErrorOnCreateUmovDirectory){
				showToastMessage(LanguageService.getValue(getContext(), "message.createUmovDirectoryError"));
				return null;
			} else {
				String filePath = null;
				if (isOriginalImage) {
					filePath = mountFilePath(url,originalImageDirectory.getAbsolutePath());
				} else {
					filePath = mountFilePath(url,umovDirectory.getAbsolutePath());
				}
				return new File(filePath);
			}
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Only uMov-environment URLs are rewritten for screen density; any other URL passes through
	 * unchanged.
	 */
	private String formatUrlWithScreenDensity(String url, boolean isOriginalImage, int defaultImageDensity) {
		String formatedUrl = null;
		if (utils.isUrlFromUMovEnvironment(url)){
			formatedUrl = utils.getUrlIconDownloadWithScreenDensity(url, getContext(), isOriginalImage, defaultImageDensity);
		}  else{
			formatedUrl = url;
		}
		return formatedUrl;
	}
	
	public String extractMultimediaIdFromUrl(String imageUrl) {
		MultimediaIdResult multimediaIdResult = getMultimediaId(imageUrl);
		String multimediaId = multimediaIdResult.getMultimediaId();
		return multimediaId;
	}
	
	/**
	 * Uses no listener and no Picasso callback, and shows the default bitmap while the image
	 * loads.
	 */
	public void setImageByUrlOrDefaultImage(final String defaultImageUrlStr, final String imageUrlStr,  final ImageView imageView, final boolean isOriginalImage, final int defaultImageDensity, final int defaultImageWidth, final int defaultImageHeight) {
		setImageByUrlOrDefaultImage(defaultImageUrlStr, imageUrlStr, imageView, isOriginalImage, null, defaultImageDensity, defaultImageWidth, defaultImageHeight, null);
	}
	
	public void setImageByUrlOrDefaultImage(final String defaultImageUrlStr, final String imageUrlStr,  final ImageView imageView, final boolean isOriginalImage, final ImageLoaderListener listener, final int defaultImageDensity, final int defaultImageWidth, final int defaultImageHeight, final Callback imageLoaderCallback) {
		setImageByUrlOrDefaultImage(defaultImageUrlStr, imageUrlStr, imageView, isOriginalImage, listener, defaultImageDensity, defaultImageWidth, defaultImageHeight, imageLoaderCallback, true);
	}
	/**
	 * An empty image URL falls back to the default URL. When the original-images toggle is on, the
	 * original size is used regardless of isOriginalImage.
	 */
	public void setImageByUrlOrDefaultImage(final String defaultImageUrlStr, final String imageUrlStr,  final ImageView imageView, final boolean isOriginalImage, final ImageLoaderListener listener, final int defaultImageDensity, final int defaultImageWidth, final int defaultImageHeight, final Callback imageLoaderCallback, boolean loadDefaultImage) {
		String imageUrl = imageUrlStr;
		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = defaultImageUrlStr;	
		}
		boolean useOriginalImage = isOriginalImage;
		if (featureToggle.isEnableDownloadOriginalEntityImages()) {
			useOriginalImage = true;
		}
		String imageUrlToLoad = formatUrlWithScreenDensity(imageUrl,useOriginalImage, defaultImageDensity);
		// The id comes from the URL before density formatting, so every density variant of one
		// image shares the same file and key.
		final String multimediaId = extractMultimediaIdFromUrl(imageUrl);
		if (featureToggle.isEnableSoftTransitionOnImages()) {
			// With soft transitions on, Picasso loads the formatted URL directly. The listener,
			// the default bitmap and the link record are all bypassed.
			setImageByUrlOrDefaultImageWithPicasso(imageUrlToLoad, imageView,imageLoaderCallback);
		} else {
			ImageLoader imageLoader = new ImageLoader(getContext(), multimediaId, imageUrl, imageUrlToLoad, useOriginalImage, (loadDefaultImage ? getDefaultImageBitmap() : null), imageView, defaultImageWidth, defaultImageHeight, MultimediaLinksService.this);
			imageLoader.setListener(listener);
			enableMemoryCacheOnlyForNoOriginalImageAndImageWithWidthAndHeight(imageLoader, useOriginalImage, defaultImageWidth, defaultImageHeight);
			final String fImageUrlStr = imageUrl;
			final boolean fIsOriginalImage = useOriginalImage;
			// The delegate ties the loader to this service: a successful download records the
			// link, and the cache file is redirected to this service's id-based path.
			imageLoader.setDelegate(new DefaultImageLoaderDelegate() {
				@Override
				public Bitmap downloadImage(Context context, String fileName, String imageUrl, ImageDownloadMode imageDownloadMode, ImageView imageView) {
					Bitmap bitmap = super.downloadImage(context, fileName, imageUrl, imageDownloadMode, imageView);
					if (bitmap != null) {
						// Uses the unformatted URL, so the stored link matches what
						// mustDownloadMedia is later asked about.
						saveMultimediaLinks(fImageUrlStr, fIsOriginalImage);
					}
					return bitmap;
				}
				
				@Override
				public File createFileToSaveOrLoad(Context context, String fileName, String imageUrl) {
					return createFile(multimediaId, fIsOriginalImage);
				}
			});
			imageLoader.loadImageIntoImageViewAsync();
		}
	}
	
	

	/**
	 * An empty URL is ignored, so the callback is never invoked in that case.
	 */
	public void setImageByUrlOrDefaultImageWithPicasso(final String imageUrlToLoad, final ImageView imageView, final Callback imageLoaderCallback) {
		if (!TextUtils.isEmpty(imageUrlToLoad)) {
			Picasso picasso = Picasso.with(getContext());
	        picasso.load(imageUrlToLoad).into(imageView, imageLoaderCallback);			
		}
	}

	/**
	 * Memory caching is enabled only for scaled images with both dimensions positive. For example,
	 * a width of 100 with a height of 0 disables it, and so does any original-size image.
	 */
	public void enableMemoryCacheOnlyForNoOriginalImageAndImageWithWidthAndHeight(
			ImageLoader imageLoader, boolean useOriginalImage, final int defaultImageWidth, final int defaultImageHeight) {
		if ((useOriginalImage) || (defaultImageWidth <= 0) || (defaultImageHeight <= 0)) {
			imageLoader.setMemoryCacheEnabled(false);
		} else {
			imageLoader.setMemoryCacheEnabled(true);
		}
	}
	
	/**
	 * Results arrive through the callback on the activity's UI thread, so the service must have
	 * been built from an Activity. An empty URL returns without calling the callback at all.
	 */
	public void downloadOthersMediaTypes(final String url, final String fileName, final MediaDownloadCallback callback) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		final MultimediaIdResult multimediaIdResult = getMultimediaId(url);
		boolean mustDownload = true;
		// A cached entry whose stored URL still matches skips the download. This check uses the
		// map only and does not test the file on disk.
		if (mediaExistsOnCompilationPath(multimediaIdResult.getMultimediaId(),false)) {
			mustDownload = mustDownloadMedia(multimediaIdResult.getMultimediaId(), false, url);
		}
		if (!mustDownload) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					File mediaFile = getFile(multimediaIdResult.getMultimediaId(),false);
					callback.onDownloadSuccess(mediaFile);
				}
			});		
		} else {
			// The network request and the file write run on a new thread, and each callback is
			// posted back to the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onDowloadProgress();
						}
					});
					HttpURLConnection connection = (new HttpConnector(getContext())).getConnection(url);
					if (connection != null) {
						File mediaFile = saveMultimedia(connection, multimediaIdResult.getMultimediaId(),
								false, url);
						if (mediaFile != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The file path is rebuilt from the id rather than taken from
									// the returned file; both resolve to the same non-original
									// path.
									callback.onDownloadSuccess(getFile(multimediaIdResult.getMultimediaId(), false));
								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									callback.onDownloadError();
								}
							});
						}
					} else {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								callback.onDownloadError();
							}
						});
					}
				}
			}).start();
		}
	}

	public File getFile(String multimediaId, boolean isOriginalImage) {
		if (isOriginalImage) {
			return new File(mountFilePath(multimediaId,originalImageDirectory.getAbsolutePath()));
		} else {
			return new File(mountFilePath(multimediaId,umovDirectory.getAbsolutePath()));
		}
	}

	/**
	 * Always resolves inside the original-image folder, which is where saveLogo writes and where
	 * deleteAllMultimediaFiles looks for the background and logo files.
	 */
	public File getFile(String fileName) {
		return new File(mountFilePath(fileName,originalImageDirectory.getAbsolutePath()));
	}

	public RecyclingBitmapDrawable getBitmapDrawable(File file, int requiredWidth, int requiredHeight) {
		Resources resources = getContext().getResources();
		return new RecyclingBitmapDrawable(resources,decodeBitmap(file, requiredWidth, requiredHeight));
	}
	
	public RecyclingBitmapDrawable getBitmapDrawable(Resources resources, int fileId, int requiredWidth, int requiredHeight) {
		return new RecyclingBitmapDrawable(getContext().getResources(),decodeBitmap(resources, fileId, requiredWidth, requiredHeight));
	}

	/**
	 * When both dimensions are positive, decodes twice: first reading bounds only to pick a sample
	 * size, then decoding the scaled pixels. Otherwise the full image is decoded at its native
	 * size.
	 */
	public Bitmap decodeBitmap(File file, int requiredWidth, int requiredHeight) {
		Bitmap bitmap = null;
		if ((requiredWidth <= 0) || (requiredHeight <= 0)) {
			bitmap = BitmapFactory.decodeFile(file.getPath());	
		} else {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inSampleSize = calculateInSampleSize(options, requiredWidth, requiredHeight);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		}		
		return bitmap;
	}
	

	/**
	 * Uses the same two-pass scheme as the file variant, but reads from an app resource id.
	 */
	public Bitmap decodeBitmap(Resources resources, int fileId, int requiredWidth, int requiredHeight) {
		Bitmap bitmap = null;
		if ((requiredWidth <= 0) || (requiredHeight <= 0)) {
			bitmap = BitmapFactory.decodeResource(resources, fileId);	
		} else {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, fileId, options);
			options.inSampleSize = calculateInSampleSize(options, requiredWidth, requiredHeight);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeResource(resources, fileId, options);
		}		
		return bitmap;
	}
	
	/**
	 * Finds the largest power of two that keeps both dimensions at or above the request. For a
	 * 2000x1500 image requested at 400x300, the halves are 1000x750; the loop moves from 1 to 2 to
	 * 4 and stops because 750/4 = 187 is not above 300. The result, 4, yields 500x375.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

	/**
	 * Needs a non-null activity, which exists only when the constructor received an Activity
	 * context.
	 */
	private void showToastMessage(final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No message is shown.
			}
		});
	}

	/**
	 * Type "P" maps to PDF, "A" to audio and "V" to video. Any other type leaves the intent
	 * without data before the chooser is shown.
	 */
	public void openMultimediaFile(File file, String title, String type) {
		UMovUtils utils = new UMovUtils(getContext());
		Intent docIntent = new Intent(Intent.ACTION_VIEW);
		if (type.equals("P") || type.equals("P")) {
			docIntent.setDataAndType(utils.getUriForFile(getContext(),file), "application/pdf");
		} else if (type.equals("A")) {
			docIntent.setDataAndType(utils.getUriForFile(getContext(),file),"audio/*");
		} else if (type.equals("V")) {
			docIntent.setDataAndType(utils.getUriForFile(getContext(),file),"video/*");
		}
		docIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		docIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		docIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		getContext().startActivity(Intent.createChooser(docIntent, title));
	}
		
	/**
	 * Returns null when no progress bar is given, which setImageByUrlOrDefaultImage passes on as
	 * "no listener".
	 */
	public ImageLoaderListener createImageLoaderListener(final ProgressBar progressBar) {
		if (progressBar == null) {
			return null;
		}
		return new ImageLoaderListener() {
			@Override
			public void onLoadStarted() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadSuccess() {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadError() {
				progressBar.setVisibility(View.GONE);
			}
		};
	}

	
	/**
	 * downloadOthersMediaTypes invokes every method of this callback on the activity's UI thread.
	 */
	public interface MediaDownloadCallback {
		public void onDowloadProgress();
		public void onDownloadSuccess(File file);
		public void onDownloadError();
	}
	
	/**
	 * Writes the bytes to original_image/<logoName>.umov, the same path getFile(logoName) returns.
	 * It returns null when storage or the folder is unavailable, or when writing fails.
	 */
	public File saveLogo(byte[] logoBytes,String logoName ){
		if (!externalStorageIsOk()) {
			return null;
		}
		boolean isErrorOnCreateUmovDirectory = !createDirectory(true);
		if (isErrorOnCreateUmovDirectory){
			showToastMessage(LanguageService.getValue(getContext(), "message.createUmovDirectoryError"));
			return null;
		} 
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		File file = null;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(originalImageDirectory.getAbsolutePath());
			builder.append(File.separator);
			builder.append(logoName);
			builder.append(".umov");
			inputStream = new ByteArrayInputStream(logoBytes);
			fileOutputStream = new FileOutputStream(builder.toString()); 
			int len = 0;
			byte[] buffer = new byte[10240];
			while ((len = inputStream.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, len);
			}
			file = new File(builder.toString());
		} catch (Exception e) {
			file = null;
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();		
				}
			} catch (Exception e) {
			}	
			try {
				if (inputStream != null) {
					inputStream.close();		
				}
			} catch (Exception e) {
			}
		}
		return file;
	}
	
	/**
	 * A logo saved to disk takes precedence over the bundled one. Any failure, including a missing
	 * bundled resource, yields null.
	 */
	public Bitmap getLogo(String logoName){
		File imgFile = null; 
		Bitmap myBitmap = null;
		try {
			imgFile = getFile(logoName);
			if (imgFile.exists()) {
				myBitmap = BitmapFactory.decodeFile(imgFile.getPath());
			} else {
				byte[] imageAsBytes = loadWhiteLabelLogoFromResource(logoName);
				myBitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
			}
		} catch (Exception e) {
			myBitmap = null;
		} 
		return myBitmap;
	}

	private byte[] loadWhiteLabelLogoFromResource(String logoName) {
		SettingsPropertiesService settingsPropertiesService = new SettingsPropertiesService(getContext());
		SettingsProperties settingsProperties = settingsPropertiesService.getSettingsProperties();
		// "LOGO_1" selects logo1, ignoring case, and every other name selects logo2.
		String nameLogoFile = logoName.equalsIgnoreCase("LOGO_1")?settingsProperties.getLogo1():settingsProperties.getLogo2();
		InputStream inputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] bytes = null;
		try {
			int byteInput = 0;
			// Read from the classpath under "/logo/" with a ".png" suffix. A missing resource ends
			// in the catch, leaving the result null.
			inputStream = getClass().getResourceAsStream("/logo/"+nameLogoFile+".png");
			while ((byteInput = inputStream.read()) != -1) {
				byteArrayOutputStream.write(byteInput);
			}
			bytes = byteArrayOutputStream.toByteArray();
		} catch (Exception e) {
		} finally {
			try {
				inputStream.close();
			} catch(Exception e) {}
			try {
				byteArrayOutputStream.close();
			}catch(Exception e) {}
		}
		return bytes;
	}

	/**
	 * Records the URL as an original-size link, then copies the historical file into that link's
	 * original-image path, so later loads find it already cached.
	 */
	public void doImageRetroalimentation(String url, MediaHistorical mediaHistorical) {
		saveMultimediaLinks(url,true);
		String multimediaId = extractMultimediaIdFromUrl(url);
		File histModel = new File(mediaHistorical.getFileNameWithPath());
		File defaultModel = createFile(multimediaId, true);
		utils.copyFile(histModel, defaultModel);		
	}
	
	/**
	 * A limit of zero or less turns cleanup off. Otherwise, usage strictly above the limit
	 * triggers it; for example, 85 against 80 is true, and 80 against 80 is false.
	 */
	private boolean stillMustDeleteMultimedia(int externalUsagePercentage, int limit) {
		return ((limit > 0) && (externalUsagePercentage > limit));
	}
	
	/**
	 * Pairs a derived id with a flag telling whether derivation succeeded; an invalid result
	 * carries a null id.
	 */
	public class MultimediaIdResult {
		
		private boolean isValidMultimediaId;
		private String multimediaId;
		
		public MultimediaIdResult(boolean isValidMultimediaId, String multimediaId) {
			this.isValidMultimediaId = isValidMultimediaId;
			this.multimediaId = multimediaId;
		}

		public boolean isValidMultimediaId() {
			return isValidMultimediaId;
		}

		/**
		 * Never returns null: a missing id comes back as the empty string, so callers can build
		 * keys and paths without checking for null.
		 */
		public String getMultimediaId() {
			return (TextUtils.isEmpty(multimediaId) ? "": multimediaId);
		}
		
		
	}


	
}
