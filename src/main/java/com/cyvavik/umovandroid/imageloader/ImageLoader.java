/*
 * Loads one URL's image into an ImageView, trying the memory cache, then disk, then the network.
 * All loaders share static state: a bounded bitmap cache, a fixed thread pool and per-identifier
 * locks. loadImageIntoImageViewAsync runs on the caller's thread, claims the view by tagging it,
 * and shows a cached bitmap or the placeholder. Otherwise it queues loadImageIntoImageView on the
 * pool. View updates and listener callbacks go through the main thread, and the static setters
 * affect loads that run afterwards.
 */
package com.cyvavik.umovandroid.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.cyvavik.umovandroid.service.MultimediaLinksService;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private Context context;
	private String url;
	private ImageView imageView;
	private Bitmap placeholder;
	private int width;
	private int height;
	private static BitmapMemoryCache memoryCache;
	private boolean memoryCacheEnabled;
	private ImageLoaderDelegate delegate;
	private boolean logEnabled;
	private boolean cancelled;
	/**
	 * Read only when getThreadPool next creates a pool.
	 */
	private static int threadPoolSize = 6;
	private static ExecutorService threadPool;
	private static HashMap<String, Object> identifierLocks;
	private static HashMap<String, Integer> identifierLockCounts;
	private static ImageDownloadMode downloadMode;
	private ImageLoaderListener listener;
	private MultimediaLinksService linksService;
	private String ownerId;
	private boolean forceDownload;
	private String mediaCode;

	static {
		identifierLocks = new HashMap<String, Object>();
		identifierLockCounts = new HashMap<String, Integer>();
		// Holds 30 entries by default; setMemoryCacheSize swaps in a new, empty cache.
		memoryCache = new BitmapMemoryCache(30);
		downloadMode = ImageDownloadMode.SAVE_WHILE_DOWNLOADING;
	}

	/**
	 * Starts with the memory cache enabled and the default delegate. Width and height only key the
	 * memory cache, while disk downsampling uses the view's layout size.
	 */
	public ImageLoader(Context context, String ownerId, String mediaCode, String url, boolean forceDownload, Bitmap placeholder, ImageView imageView, int width, int height, MultimediaLinksService linksService) {
		memoryCacheEnabled = true;
		delegate = new DefaultImageLoaderDelegate();
		this.context = context;
		this.ownerId = ownerId;
		this.mediaCode = mediaCode;
		this.url = url;
		this.forceDownload = forceDownload;
		this.placeholder = placeholder;
		this.imageView = imageView;
		this.width = width;
		this.height = height;
		this.linksService = linksService;
	}

	/**
	 * Shuts down the current pool so the next getThreadPool builds one of the new size; already
	 * queued tasks still run on the old pool.
	 */
	public static synchronized void setThreadPoolSize(int poolSize) {
		threadPoolSize = poolSize;
		if (threadPool != null) {
			threadPool.shutdown();
			threadPool = null;
		}
	}

	public static void setMemoryCacheSize(int maxSize) {
		memoryCache = new BitmapMemoryCache(maxSize);
	}

	public static void setImageDownloadMode(ImageDownloadMode value) {
		downloadMode = value;
	}

	public void setMemoryCacheEnabled(boolean value) {
		memoryCacheEnabled = value;
	}

	public ImageLoaderListener getListener() {
		return listener;
	}

	public void setListener(ImageLoaderListener listener) {
		this.listener = listener;
	}

	public void setDelegate(ImageLoaderDelegate delegate) {
		this.delegate = delegate;
	}

	public void loadImageIntoImageViewAsync() {
		if (validateData()) {
			// Cancels any older loader tagged on this view and tags this one, so the older load's
			// late result no longer reaches the view.
			checkReuseableView();
			Bitmap bitmap = loadFromMemoryCache();
			if (bitmap != null) {
				fireOnLoadStartedEvent();
				setImageOnViewOnUIThread(bitmap);
				fireOnLoadSuccessEvent();
			} else {
				if (placeholder != null && imageView != null)
					imageView.setImageBitmap(placeholder);
				// Without a URL, nothing is queued and the error event fires while the placeholder
				// stays.
				if (validateLoadData())
					startLoadThread();
				else
					fireOnLoadErrorEvent();
			}
		}
	}

	public void loadImageIntoImageView() {
		// Cancelling only stops a task that hasn't started; once running, a cancelled loader still
		// loads but setImageOnView skips the view.
		if (!cancelled) {
			fireOnLoadStartedEvent();
			Bitmap bitmap = null;
			// When the links service demands a download, the network is tried first. If that
			// fails, it falls back to memory, then disk, then the network once more.
			if (mustDownloadMedia())
				bitmap = loadFromNetwork();	
			if (bitmap == null)
				bitmap = loadFromMemoryCache();
			if (bitmap == null)
				bitmap = loadFromDisk();
			if (bitmap == null)
				bitmap = loadFromNetwork();			
			if (bitmap == null) {
				log("image " + getImageIdentifier() + " can't be retrieved.");
				fireOnLoadErrorEvent();
			} else {
				setImageOnViewOnUIThread(bitmap);	
				fireOnLoadSuccessEvent();		
			}
		}
	}

	private boolean mustDownloadMedia(){
		return linksService.mustDownloadMedia(ownerId, forceDownload, mediaCode);
	}
	
	public void cancel() {
		cancelled = true;
	}

	private boolean validateData() {
		return context != null;
	}

	private boolean validateLoadData() {
		return url != null && url.length() > 0;
	}

	// Cancels a previous loader still bound to the same (recycled) view
	private void checkReuseableView() {
		if (imageView != null) {
			Object tag = imageView.getTag();
			if (tag != null && tag instanceof ImageLoader)
				((ImageLoader) tag).cancel();
			imageView.setTag(this);
		}
	}

	private void startLoadThread() {
		try {
			getThreadPool().execute(new Runnable() {

				@Override
				public void run() {
					// Tasks for the same identifier run one at a time on a shared lock, so a
					// waiting task can find the first one's bitmap in the memory cache.
					synchronized (lockIdentifier()) {
						try {
							loadImageIntoImageView();
						} catch (Exception e) {
							fireOnLoadErrorEvent();
						} finally {
							// Runs while the identifier lock is still held.
							unlockIdentifier();
						}
					}
				}

			});
		} catch (Exception e) {
			// A failed submission is only printed, and no listener event fires.
			e.printStackTrace();
		}
	}

	private synchronized static ExecutorService getThreadPool() {
		if (threadPool == null)
			threadPool = Executors.newFixedThreadPool(threadPoolSize);
		return threadPool;
	}

	private Bitmap loadFromMemoryCache() {
		Bitmap bitmap = null;
		if (memoryCacheEnabled) {
			String identifier = getImageIdentifier();
			bitmap = memoryCache.getObject(identifier, width, height);
			if (bitmap != null)
				log("image " + identifier + " retrieved from memory cache.");
		}
		return bitmap;
	}

	private Bitmap loadFromDisk() {
		String identifier = getImageIdentifier();
		Bitmap bitmap = null;
		// The disk decode reads the view's layout size for downsampling, so a loader without a
		// view skips the disk.
		if (imageView != null)
			bitmap = delegate.loadImageFromDisk(context, url, identifier, imageView, null);
		if (bitmap != null) {
			log("image " + identifier + " retrieved from disk cache.");
			addToMemoryCache(bitmap);
		}
		return bitmap;
	}

	private Bitmap loadFromNetwork() {
		String identifier = getImageIdentifier();
		Bitmap bitmap = delegate.downloadImage(context, url, identifier, downloadMode, imageView);
		if (bitmap != null) {
			log("image " + identifier + " retrieved by download.");
			addToMemoryCache(bitmap);
		}
		return bitmap;
	}
	
	private void setImageOnViewOnUIThread(final Bitmap bitmap) {
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				setImageOnView(bitmap);
			}
			
		});
	}
	
	private void runOnUIThread(Runnable runnable) {
		// Runs inline when already on the main thread, so events fire synchronously there;
		// otherwise it posts to the main looper.
		if (context.getMainLooper().getThread() == Thread.currentThread())
			runnable.run();
		else
			new Handler(context.getMainLooper()).post(runnable);
	}

	private void addToMemoryCache(Bitmap bitmap) {
		if (memoryCacheEnabled)
			memoryCache.addObject(bitmap, getImageIdentifier(), width, height);
	}

	private void setImageOnView(Bitmap bitmap) {
		// Checked when the posted runnable runs, so a loader cancelled after its bitmap was queued
		// leaves the view alone.
		if (!cancelled && imageView != null)
			delegate.setImageOnView(context, bitmap, imageView);
	}

	private void log(String message) {
		if (logEnabled)
			Log.i("ImageLoader", "ImageLoader: " + message);
	}

	private String getImageIdentifier() {
		return delegate.generateImageIdentifier(context, url);
	}

	// Returns a shared lock object per image identifier so the same image is not loaded concurrently
	private Object lockIdentifier() {
		synchronized (getClass()) {
			Object lock = null;
			try {
				String identifier = getImageIdentifier();
				if (!identifierLocks.containsKey(identifier))
					identifierLocks.put(identifier, new Object());
				lock = identifierLocks.get(identifier);
				Integer count = identifierLockCounts.get(identifier);
				// For example, two tasks for one identifier bring the count to 2, and the lock
				// object stays until both have unlocked.
				identifierLockCounts.put(identifier, count == null ? 1 : count + 1);
			} catch (Exception e) {
				// On failure a fresh object is returned, which no other task shares.
				lock = new Object();
			}
			return lock;
		}
	}

	private void unlockIdentifier() {
		synchronized (getClass()) {
			try {
				String identifier = getImageIdentifier();
				Integer count = identifierLockCounts.get(identifier);
				// A count of 1 or none means this was the last holder, so both map entries are
				// dropped.
				if (count == null || count <= 1) {
					identifierLockCounts.remove(identifier);
					identifierLocks.remove(identifier);
				} else
					identifierLockCounts.put(identifier, count - 1);
			} catch (Exception e) {
			}
		}
	}
	
	private void fireOnLoadStartedEvent() {
		if (getListener() != null) {
			runOnUIThread( new Runnable() {

				@Override
				public void run() {
					// The listener is read when the runnable runs, so a listener set in between
					// receives the event.
					getListener().onLoadStarted();
				}
				
			});
		}
	}
	
	private void fireOnLoadSuccessEvent() {
		if (getListener() != null) {
			runOnUIThread( new Runnable() {

				@Override
				public void run() {
					getListener().onLoadSuccess();
				}
				
			});
		}
	}
	
	private void fireOnLoadErrorEvent() {
		if (getListener() != null) {
			runOnUIThread( new Runnable() {

				@Override
				public void run() {
					getListener().onLoadError();
				}
				
			});
		}
	}
}
