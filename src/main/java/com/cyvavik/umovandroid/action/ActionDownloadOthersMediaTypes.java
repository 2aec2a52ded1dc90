/*
 * Starts a download of a non-APK media link through the multimedia service, which reports back
 * through the given callback. A PDF request with no URL is answered with a message instead.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.service.MultimediaLinksService;

public class ActionDownloadOthersMediaTypes extends LinkedAction {
	
	private String url;
	private String mediaType;
	private MultimediaLinksService.MediaDownloadCallback mediaDownloadCallback;
	
	public ActionDownloadOthersMediaTypes(Activity activity,String url,String mediaType,MultimediaLinksService.MediaDownloadCallback mediaDownloadCallback) {
		super(activity,false);
		this.url = url;
		this.mediaType = mediaType;
		this.mediaDownloadCallback = mediaDownloadCallback;
	}

	@Override
	public void doAction() {
		// Only type "P" is checked, so an empty URL (null or "") for any other media type is still
		// passed to the service.
		if("P".equals(this.mediaType) && TextUtils.isEmpty(this.url)){
			getResult().setMessage(this.getActivity().getString(R.string.noPdfFile));
		}else{
			new MultimediaLinksService(getActivity()).downloadOthersMediaTypes(this.url,this.mediaType,this.mediaDownloadCallback);
		}
		
	}

	@Override
	public void saveStateForRestore() {
		
	}

	@Override
	public void undoAction() {
		
	}

}
