/*
 * Downloads an APK and returns an intent to install it, or hands off to a Google Play action when
 * the URL points there. doAction chooses the path: downloadApk streams the HTTP response into
 * downloadDirectory plus apkName, and only on success does installApk build an intent for that
 * same path. Both steps rely on the directory fixed in the constructor. A failed download shows a
 * localized message on the result instead of throwing.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.view.ProcessingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActionDownloadApk extends LinkedAction{
	
	private String downloadUrl;
	private String downloadDirectory;
	private String apkName;
	
	public ActionDownloadApk(Activity activity,String downloadUrl,String apkName) {
		super(activity);
		this.downloadUrl = downloadUrl;
		this.apkName = apkName;
		// From N on the installer reads the file through the FileProvider, so it is kept in the
		// app's own files, where no other app can replace it before installation.
		this.downloadDirectory =  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? activity.getFilesDir()
				: Environment.getExternalStorageDirectory()) + "/download/";
	}
	
	private boolean mustOpenGooglePlay(){
		return this.downloadUrl.startsWith("https://play.google.com");
	}


	@Override
	public void doAction() {
      
		if(this.mustOpenGooglePlay()){
			// The Play action is chained as the next action rather than run here.
			getResult().setNextAction(new ActionOpenGooglePlay(getActivity(), downloadUrl));
		}else{
			boolean isSuccessfullyDownloaded = this.downloadApk();
			if(isSuccessfullyDownloaded){
				this.installApk();
			}else{
				getResult().setMessage(getActivity().getResources().getString(R.string.downloadApkError));
			}
		}
	}

	private boolean downloadApk() {
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        try{
        	// The processing dialog switches to its download mode before the blocking network work
        	// starts.
        	getActionExecuter().getSafetyAsyncExecution().getProcessingDialog().setMode(ProcessingDialog.MODE_DOWNLOADING_APK);
            URL url = new URL(this.downloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            File mTargetDirectory = new File(this.downloadDirectory);
            if (!mTargetDirectory.exists()) {
                // The parent directories must exist before FileOutputStream can create the file.
                mTargetDirectory.mkdirs();
            }
            File out = new File(mTargetDirectory, this.apkName);
            // Opening the stream truncates any earlier file with the same name, so a new download
            // overwrites the old APK.
            output = new FileOutputStream(out);
            input = connection.getInputStream();
            byte data[] = new byte[1024];
            int count;
            // read returns -1 at end of stream, and writing only count bytes keeps a final partial
            // buffer, for example 300 bytes, from being padded with stale data.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

			// The finally block still runs after this return, so the streams and connection are
			// closed on success too.
			return true;

        }catch (Exception e) {
            // Any failure, such as a malformed URL or an I/O error, is logged and falls through to
            // return false.
            e.printStackTrace();
        } finally {
            // Errors from each close are swallowed so that one failing close does not skip the
            // others.
            if (output != null){
                try {
                    output.close();
                } catch (Exception e) {
                }
            }
            if (input != null){
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
            if (connection != null){
                connection.disconnect();
            }
        }
        return false;
    }

	private void installApk() {
		
		Intent installApkIntent;
		// downloadDirectory ends in "/download/", so plain concatenation gives the same path that
		// downloadApk wrote.
		File installFile = new File(this.downloadDirectory + this.apkName);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// getUriForFile throws IllegalArgumentException unless this authority names a declared
			// FileProvider whose configured paths cover the file.
			Uri apkUri = FileProvider.getUriForFile(getActivity(), "com.cyvavik.twi.provider", installFile);
			installApkIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
			installApkIntent.setData(apkUri);
			// The read grant lets the installer open the content URI it could not otherwise
			// access.
			installApkIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			// Before N, a file URI with the APK MIME type opens the package installer through
			// ACTION_VIEW.
			installApkIntent = new Intent(Intent.ACTION_VIEW);
			installApkIntent.setDataAndType(Uri.fromFile(installFile),
					"application/vnd.android.package-archive");
		}
		// The intent is only stored on the result, and the install is not started here.
		this.getResult().setIntent(installApkIntent);
	
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}

}
