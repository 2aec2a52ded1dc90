/*
 * Base for multimedia fields whose answer is downloaded before it is opened. A tap starts a
 * download with the section's subtype and passes this component as the callback. onDowloadProgress
 * disables the button and shows a progress bar. onDownloadSuccess or onDownloadError restores the
 * button listener and updates the message; on success the file is then opened with the section's
 * description and subtype.
 */
package com.cyvavik.umovandroid.component.multimedia;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ProgressBar;

import com.cyvavik.umovandroid.action.ActionDownloadOthersMediaTypes;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;

import java.io.File;

public abstract class TTMultimediaOthersMediaTypes extends TTMultiMediaNew implements MultimediaLinksService.MediaDownloadCallback {


    public TTMultimediaOthersMediaTypes(Field field, TaskExecutionManager taskExecutionManager) {
        super(field, taskExecutionManager);
    }

    @Override
    protected LinkedAction getOnClickAction() {
        return new ActionDownloadOthersMediaTypes(viewActivity,
                getAnswer(),
                getSectionField().getSubType(),
                this);
    }

    @Override
    public void onDowloadProgress() {
        // Removing the listener stops a second download from starting while one is running; both
        // completion callbacks set it back.
        multimediaButton.setOnClickListener(null);
        // Subtype "P" uses the PDF-specific bar and message. The constant is on the left, so a
        // null subtype takes the general branch instead of throwing.
        if (!"P".equalsIgnoreCase(field.getSubType())){
            downloadProgressBar.setVisibility(View.VISIBLE);
            downloadMessage.setText(LanguageService.getValue(viewActivity, "general.downloadingFile"));
            downloadMessage.setVisibility(View.VISIBLE);
        } else {
            pdfDownloadProgressBar.setVisibility(View.VISIBLE);
            paintProgressBarWithPrimaryColorTheme(pdfDownloadProgressBar);
            pdfDownloadMessage.setText(LanguageService.getValue(viewActivity, "general.downloadingFile"));
            pdfDownloadMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDownloadSuccess(File file) {
        multimediaButton.setOnClickListener(this);
        final CustomTheme customTheme = new CustomThemeService(viewActivity).getCustomTheme();
        multimediaButton.setBackgroundColor(customTheme.getComponentsPrimaryColor());
        downloadProgressBar.setVisibility(View.GONE);
        pdfDownloadProgressBar.setVisibility(View.GONE);
        // isShown limits the success text to whichever message the progress step made visible.
        if (downloadMessage.isShown()) downloadMessage.setText(LanguageService.getValue(viewActivity, "general.downloadSuccess"));
        if (pdfDownloadMessage.isShown()) pdfDownloadMessage.setText(LanguageService.getValue(viewActivity, "general.downloadSuccess"));
        MultimediaLinksService multimediaLinksService = new MultimediaLinksService(viewActivity);
        multimediaLinksService.openMultimediaFile(file,
                getSectionField().getDescription(),
                getSectionField().getSubType());
    }

    @Override
    public void onDownloadError() {
        multimediaButton.setOnClickListener(this);
        downloadProgressBar.setVisibility(View.GONE);
        pdfDownloadProgressBar.setVisibility(View.GONE);
        // Both messages receive the error text, but setText does not change visibility, so only
        // the one shown during progress is seen.
        downloadMessage.setText(LanguageService.getValue(viewActivity, "general.downloadError"));
        pdfDownloadMessage.setText(LanguageService.getValue(viewActivity, "general.downloadError"));
    }
    private void paintProgressBarWithPrimaryColorTheme(ProgressBar progressBar) {
        progressBar.getIndeterminateDrawable().setColorFilter(new CustomThemeService(viewActivity).getCustomTheme().getComponentsPrimaryColor(), PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected LinkedAction getOnLongPressAction() {
        return null;
    }

}
