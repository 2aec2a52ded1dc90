/*
 * Fetches an image over HTTP and turns it into a bitmap. It either decodes the stream directly or
 * first writes it to a file in an external-storage folder and then decodes that file scaled down
 * to the view's layout size. The file name is the identifier, which generateImageIdentifier
 * derives from the URL's hashCode, so a download and a later disk lookup for the same URL meet at
 * one path.
 */
package com.cyvavik.umovandroid.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DefaultImageLoaderDelegate implements ImageLoaderDelegate {

	@Override
	public void setImageOnView(Context context, Bitmap bitmap, ImageView imageView) {
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public Bitmap downloadImage(Context context, String url, String identifier, ImageDownloadMode downloadMode, ImageView imageView) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoInput(true);
			connection.connect();
			// Any 2xx status counts as success: 200 / 100 and 206 / 100 both give 2. Any other
			// code leaves the result null.
			if (connection.getResponseCode() / 100 == 2) {
				if (downloadMode == ImageDownloadMode.SAVE_WHILE_DOWNLOADING) {
					File file = createFileToSaveOrLoad(context, url, identifier);
					// The saved file is decoded through loadImageFromDisk, so in this mode the
					// bitmap is downsampled to the view; if saving fails, null is returned.
					if (saveFile(file, connection.getInputStream()))
						bitmap = loadImageFromDisk(context, url, identifier, imageView, file);
				} else {
					is = connection.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
				}
			}
		} catch (MalformedURLException e) {
			// an invalid URL yields no image
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return bitmap;
	}

	private boolean saveFile(File file, InputStream in) {
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			byte[] data = new byte[10240];
			int count;
			// Copies in 10240-byte chunks until read returns -1 at the end of the stream.
			while ((count = in.read(data)) != -1)
				os.write(data, 0, count);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null)
				try {
					os.close();
				} catch (Exception e) {
				}
			// Also closes the connection's input stream that was passed in.
			if (in != null)
				try {
					in.close();
				} catch (Exception e) {
				}
		}
		// Reached only when copying threw, so the partial file is removed and later disk lookups
		// don't decode a truncated image.
		file.delete();
		return false;
	}

	@Override
	public Bitmap loadImageFromDisk(Context context, String url, String identifier, ImageView imageView, File file) {
		Bitmap bitmap = null;
		InputStream is = null;
		// An empty or null identifier returns null without touching the disk; a non-null file
		// argument skips rebuilding the path.
		if (identifier != null && identifier.length() > 0) {
			try {
				if (file == null)
					file = createFileToSaveOrLoad(context, url, identifier);
				if (file.exists()) {
					is = new FileInputStream(file);
					BitmapFactory.Options options = getBitmapFactoryOptions(file, imageView);
					bitmap = BitmapFactory.decodeStream(is, null, options);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
					}
			}
		}
		return bitmap;
	}

	private BitmapFactory.Options getBitmapFactoryOptions(File file, ImageView imageView) {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// The first pass only fills outWidth/outHeight without allocating pixels; the returned
		// options decode for real with the computed sample size.
		bitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bitmapOptions);
		// Negative layout sizes such as MATCH_PARENT or WRAP_CONTENT fail the positive check below
		// and leave the sample size at 1.
		bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions,
				imageView.getLayoutParams().width,
				imageView.getLayoutParams().height);
		bitmapOptions.inJustDecodeBounds = false;
		return bitmapOptions;
	}

	private int calculateInSampleSize(BitmapFactory.Options bitmapOptions,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = bitmapOptions.outHeight;
		final int width = bitmapOptions.outWidth;
		int inSampleSize = 1;

		if (height > 0 && width > 0 && reqWidth > 0 && reqHeight > 0) {	
			if (height > reqHeight || width > reqWidth) {

				final int halfHeight = height / 2;
				final int halfWidth = width / 2;

				// Calculate the largest inSampleSize value that is a power of 2
				// and keeps both
				// height and width larger than the requested height and width.
				while ((halfHeight / inSampleSize) > reqHeight
						&& (halfWidth / inSampleSize) > reqWidth) {
					inSampleSize *= 2;
				}
			}
		}
		
		return inSampleSize;
	}

	public File createFileToSaveOrLoad(Context context, String url, String identifier) {
		synchronized (getClass()) {
			// Called before every save or load so the fixed cache folder exists before a file is
			// written into it.
			File dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), "com.cyvavik.umovandroid.imageloader.cache");
			dir.mkdirs();
			return new File(dir, identifier);
		}
	}

	@Override
	public String generateImageIdentifier(Context context, String url) {
		// A null URL gives the empty identifier, which loadImageFromDisk treats as having no disk
		// image; URLs with equal hash codes share an identifier.
		return url == null ? "" : String.valueOf(url.hashCode());
	}

}
