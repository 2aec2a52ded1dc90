/*
 * Image field that downloads and shows its picture in place. setAnswer takes mediaUrl and mediaId
 * from the last JSON value set by expressions. createView wires the listeners and starts a
 * download, and each new value or retry downloads again. Loading state reaches the widgets by two
 * paths: the Picasso Callback built for each download, and the ImageLoaderListener methods this
 * class implements. Both switch the progress bar, retry button, tap and optional long-press
 * listeners the same way. Tap opens the media viewer; long press, when the task allows sharing,
 * shares the file.
 */
package com.cyvavik.umovandroid.component.multimedia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.action.ActionGetAndShareMultimediaImage;
import com.cyvavik.umovandroid.action.ActionShowMedia;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.util.UMovUtils;

/**
 *
 * Represents a field that stores the url of an image and shows the image.
 */
public class TTMultiMediaImageNew extends TTMultiMediaNew implements View.OnClickListener, View.OnLongClickListener, ImageLoaderListener{

    /**
     * Created in createView; doImageDownload and the long-press action both use it, so they need
     * createView first.
     */
    private MultimediaLinksService linksService;
    /**
     * Cached in createView; the callback and listener methods read its share flag.
     */
    private ActivityTask activityTask;
    private UMovUtils utils = new UMovUtils(UMovApplication.getInstance().getApplicationContext());


    public TTMultiMediaImageNew(Field f, TaskExecutionManager tm) {
        super(f, tm);
    }

    @Override
    public View createView(Activity c, boolean createLayout) {
        View view = super.createView(c, createLayout);

        activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
        // Long-press sharing is wired only when the current task enables it.
        if(activityTask.isShowShareDataOfDataCheckingButton()) {
            this.multimediaImageView.setOnLongClickListener(this);
        }

        this.imageRetryButton.setOnClickListener(this);
        this.linksService = new MultimediaLinksService(c);
        // Starts the first download at once with the mediaUrl that setAnswer last derived.
        doImageDownload();
        return view;
    }

    @Override
    protected Bitmap getImage() {
        return BitmapStaticIcons.imageIcon;
    }

    @Override
    protected LinkedAction getOnClickAction() {
        return new ActionShowMedia(viewActivity, mediaId, mediaUrl, getSectionField().getSubType());
    }

    @Override
    protected LinkedAction getOnLongPressAction() {
        // Resolves the file for mediaId at the moment of the long press.
        return new ActionGetAndShareMultimediaImage(viewActivity, linksService.getFile(mediaId, true), mediaId);
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue value) {
        try {
            SimpleModel simpleModel = value.toSimpleModel();
            // The JSON is stored before setAnswer, because setAnswer parses it back to find the
            // URL and the id.
            this.setLastValueSettedByValueExpressions(value.toJsonString());
            setAnswer(simpleModel.getDescription());
            doImageDownload();
        } catch (Exception e) {
        }
    }

    @Override
    public void setAnswer(String answer) {
        super.setAnswer(answer);

        // Parses the stored JSON rather than the answer argument, so the value must already be
        // stored through setLastValueSettedByValueExpressions.
        SimpleModel simpleModel = ExpressionValue.createFromJsonString(getLastValueSettedByValueExpressions()).toSimpleModel();
        this.mediaUrl = simpleModel.getDescription();
        String alternativeId = simpleModel.getAlternativeId();

        if (utils.isUrlFromUMovEnvironment(this.mediaUrl)){  //Se for uma imagem do uMov ira pegar o ID do arquivo na URL
            // When alternativeId equals the URL, the id is extracted from the URL through the
            // links service; otherwise alternativeId itself is the id.
            if(mustExtractMultimediaId(alternativeId)) {
                MultimediaLinksService mediaService = new MultimediaLinksService(UMovApplication.getInstance().getApplicationContext());
                this.mediaId = mediaService.getMultimediaId(mediaUrl).getMultimediaId();
            } else {
                this.mediaId = alternativeId;
            }
        }
        else{
            /**
             * Caso a imagem seja advinda de um sistema externo, o ID sera o MD5 do alternativeId.
             */
            this.mediaId = utils.createMD5(alternativeId);
        }
    }

    private boolean mustExtractMultimediaId(String alternativeId) {
        // Case-insensitive comparison; mediaUrl must be non-null here.
        return mediaUrl.equalsIgnoreCase(alternativeId);
    }

    @Override
    public boolean hasValidContent() {
        // Checks the derived fields, not the answer string, so it is true only after setAnswer has
        // set both.
        return mediaId != null && mediaUrl != null;
    }

    public void onClick(View v) {

        // Identity comparison separates the image, which opens the media, from the retry button,
        // which downloads again.
        if (v == this.multimediaImageView){
            getOnClickAction().execute();
        }
        else if (v == this.imageRetryButton) {
            doImageDownload();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(v == this.multimediaImageView) //LongClick é somente no Multimedia image
            getOnLongPressAction().execute();
        else if(v == this.imageRetryButton)
            doImageDownload();

        // Always consumes the long press. The image only gets this listener when the share flag is
        // on.
        return true;
    }

    private void doImageDownload(){
        // A new Callback is built for each call, and building it already puts the widgets into the
        // loading state before the request starts.
        linksService.setImageByUrlOrDefaultImage(null, mediaUrl, multimediaImageView, true, this, 0, 0, 0, createPicassoCallback(imageDownloadProgressBar, multimediaImageView, imageRetryButton, this));
    }

    private Callback createPicassoCallback(final ProgressBar progessBar, final ImageView imageView, final ImageView retryButton, final TTMultiMediaImageNew listener) {

        // These steps run immediately, not inside the callback: tap and long press are cleared,
        // and the progress bar is shown, tinted with the theme primary color, with retry hidden.
        imageView.setOnClickListener(null);
        progessBar.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        progessBar.getIndeterminateDrawable().setColorFilter(new CustomThemeService(activity).getCustomTheme().getComponentsPrimaryColor(), PorterDuff.Mode.SRC_IN);
        if(activityTask.isShowShareDataOfDataCheckingButton()) {
            multimediaImageView.setOnLongClickListener(null);
        }

        return new Callback() {

            public void onSuccess() {
                // On success this component becomes the click listener again, so taps reach
                // onClick.
                imageView.setOnClickListener(listener);
                progessBar.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                if(activityTask.isShowShareDataOfDataCheckingButton()) {
                    imageView.setOnLongClickListener(listener);
                }
            }

            public void onError() {
                progessBar.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(null);
                if(activityTask.isShowShareDataOfDataCheckingButton()) {
                    imageView.setOnLongClickListener(null);
                }
            }
        };
    }

    /**
     * Same widget changes as the Callback, reached through the ImageLoaderListener path.
     */
    @Override
    public void onLoadStarted() {
        multimediaImageView.setOnClickListener(null);
        imageDownloadProgressBar.setVisibility(View.VISIBLE);
        imageRetryButton.setVisibility(View.GONE);
        if(activityTask.isShowShareDataOfDataCheckingButton()) {
            multimediaImageView.setOnLongClickListener(null);
        }
    }

    @Override
    public void onLoadSuccess() {
        multimediaImageView.setOnClickListener(this);
        imageDownloadProgressBar.setVisibility(View.GONE);
        imageRetryButton.setVisibility(View.GONE);
        if(activityTask.isShowShareDataOfDataCheckingButton()) {
            multimediaImageView.setOnLongClickListener(this);
        }
    }

    @Override
    public void onLoadError() {
        imageDownloadProgressBar.setVisibility(View.GONE);
        imageRetryButton.setVisibility(View.VISIBLE);
        multimediaImageView.setOnClickListener(null);
        if(activityTask.isShowShareDataOfDataCheckingButton()) {
            multimediaImageView.setOnLongClickListener(null);
        }
    }
}
