/*
 * Downloads the two logo images when the system parameters flag them, stores them through
 * MultimediaLinksService, and saves the updated parameters. A logo's flag is cleared only after
 * its image has been downloaded, passed the size limit and been saved, so a failed logo keeps its
 * flag and is tried again on a later call. Each download uses a new HttpConnector, because one
 * connector serves only one request at a time.
 */
package com.cyvavik.umovandroid.sync;

import android.content.Context;

import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;

public class ImageSync {

	private Context context;
	private SystemParameters systemParameters;

	public ImageSync(Context context) {
		this.context = context;
	}
	
	public void downloadImages() {
		SystemParametersService systemParametersService = new SystemParametersService(context);
		
		systemParameters = systemParametersService.getSystemParameters();
		
		downloadLogo1();	
		downloadLogo2();	
		
		// Writes back the flags changed above; this runs even when both downloads failed, and then
		// the stored flags are unchanged.
		systemParametersService.update(systemParameters);
	}

	private void downloadLogo1() {
		if (systemParameters.mustDownloadLogo1()) {
			byte[] picture = downloadImageData(systemParameters, systemParameters.getUrlLogo1());
			
			if (picture != null) {
				new MultimediaLinksService(context).saveLogo(picture, "LOGO_1");
				systemParameters.setMustDownloadLogo1(false);
			}
		}
	}

	private void downloadLogo2() {
		if (systemParameters.mustDownloadLogo2()) {
			byte[] picture = downloadImageData(systemParameters, systemParameters.getUrlLogo2());
			
			if (picture != null) {
				new MultimediaLinksService(context).saveLogo(picture, "LOGO_2");
				systemParameters.setMustDownloadLogo2(false);
			}
		}
	}

	private byte[] downloadImageData(SystemParameters systemParameters, String url) {
		// A fresh connector per image is needed here because connectAndGetResponseAsByteArray also
		// switches that connector to byte results.
		HttpConnectorResult result = new HttpConnector(context).connectAndGetResponseAsByteArray(url);
		
		if (result.isSuccess()) {
			byte[] receivedData = result.getReceivedDataByteArrayFormat();
			
			// Check size if necessary
			int maxSize = systemParameters.getPhotoSectionFieldMaxSize() * 1000;
			if (receivedData.length > maxSize) {
				// An image that is too large returns null, like a failed request, so its logo flag
				// stays set.
				return null;
			}
			
			return receivedData;
		} else {
			return null;
		}
	}

}
