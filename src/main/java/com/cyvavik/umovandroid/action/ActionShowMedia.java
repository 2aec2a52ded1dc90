/*
 * Makes sure a media file is available locally and, for image types, queues the image viewer on
 * it. If a local copy exists, the service decides whether to download again; if none exists, a
 * download is always tried. After a failed download with a local copy, the user gets a confirm
 * prompt whose yes answer shows that copy; without a local copy, only a plain error message is
 * shown.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.view.ProcessingDialog;

import java.io.File;
import java.net.HttpURLConnection;

public class ActionShowMedia extends ActionBehavior {

    private String multimediaId;
    private String multimediaUrl;
    private MultimediaLinksService multimediaLinksService;
    private String multimediaType;

    public ActionShowMedia(Activity activity, String multimediaId, String multimediaUrl, String multimediaType) {
        super(activity, true);
        this.multimediaLinksService = new MultimediaLinksService(activity);
        this.multimediaId = multimediaId;
        this.multimediaUrl = multimediaUrl;
        this.multimediaType = multimediaType;
    }

    @Override
    public void run() {
        File file;

        // Defaults to true so that media with no local copy always goes through the download
        // branch.
        boolean result = true;

        boolean fileExists = this.multimediaLinksService.mediaExistsOnCompilationPath(this.multimediaId, true);

        if (fileExists) {
            result = this.multimediaLinksService.mustDownloadMedia(this.multimediaId, true, this.multimediaUrl);
        }

        if (result) {

            // The dialog switches to download mode only when a download is actually attempted.
            changeProcessingDialogMode(ProcessingDialog.MODE_DOWNLOADING_IMAGE);

            HttpConnector connector = new HttpConnector(getActivity());
            HttpURLConnection connection = connector.getConnection(this.multimediaUrl);

            // A null connection is handled exactly like a failed save: the same two messages,
            // chosen by whether a local copy exists.
            if (connection != null) {

                file = this.multimediaLinksService.saveMultimedia(connection, this.multimediaId, true,
                        this.multimediaUrl);

                if (file != null) {
                    showMedia(file);
                } else {
                    // With a local copy the prompt lets the user fall back to it through
                    // onConfirmMessageYes.
                    if (fileExists) {
                        showConfirmMessage(LanguageService.getValue(getActivity(),
                                "message.downloadMediaErrorWithMedia"));

                    } else {
                        showMessage(LanguageService.getValue(getActivity(), "message.downloadMediaErrorWithoutMedia"));
                    }

                }
            } else {

                if (fileExists) {
                    showConfirmMessage(LanguageService.getValue(getActivity(),
                            "message.downloadMediaErrorWithMedia"));

                } else {
                    showMessage(LanguageService.getValue(getActivity(), "message.downloadMediaErrorWithoutMedia"));
                }
            }

        } else {

            // No fresh download is needed, so the existing local file is shown.
            file = this.multimediaLinksService.getFile(this.multimediaId, true);

            showMedia(file);

        }
    }

    private void showMedia(File file) {
        // Only types "I" and "C", in any case, queue the viewer; any other type sets no next
        // action, so nothing opens. multimediaType must not be null.
        if (this.multimediaType.equalsIgnoreCase("I") ||
                this.multimediaType.equalsIgnoreCase("C")) {
            getResult().setNextAction(new ActionShowImageOnAndroidImageViewer(getActivity(), file));
        }
    }

    @Override
    public void onConfirmMessageYes() {
        File file = this.multimediaLinksService.getFile(this.multimediaId, true);

        showMedia(file);
    }
}
