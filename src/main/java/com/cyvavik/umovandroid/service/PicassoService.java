/*
 * Clears the image cache directory kept under the app's cache folder, and builds load callbacks
 * that hide a progress bar once an image load ends, whether it succeeds or fails.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

import java.io.File;

public class PicassoService extends Service {

	public PicassoService(Context context) {
		super(context);
	}

	public boolean clearImageDiskCache() {
		File picassoDir = new File(getContext().getApplicationContext().getCacheDir(), "picasso-cache");
		if (picassoDir.exists() && picassoDir.isDirectory()) {
			return deleteDir(picassoDir);
		}

		return false;
	}

	/**
	 * Deletes depth-first, children before their parent, and stops at the first failure, returning
	 * false and leaving the rest in place; a plain file is simply deleted.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return dir.delete();
	}

	public static Callback createPicassoCallback(final ProgressBar progressBar) {
		// With no progress bar there is nothing to hide, so callers get null instead of a
		// callback.
		if (progressBar == null) {
			return null;
		} else {
			return new Callback() {
				@Override
				public void onSuccess() {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onError() {
					progressBar.setVisibility(View.GONE);
				}
			};
		}
	}

}
