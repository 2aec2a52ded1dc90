/*
 * Base for the multimedia field components. createView stores the activity and looks up the shared
 * widgets from the inflated layout. Image components get a visible image view; every other type
 * gets an icon button that clicks into onClick. Subclasses supply the icon and the click and
 * long-press actions, which onClick and onLongClick run when present. The answer string is kept
 * here, and setAnswer repaints the icon. mediaId and mediaUrl are written to and read from a
 * Parcel in the same order, so a component can be restored or copied from a restored one.
 */
package com.cyvavik.umovandroid.component.multimedia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.component.ComponentBaseType;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;

/**
 *
 * Superclass of each multimedia component.
 *
 */
public abstract class TTMultiMedia extends TTComponent implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Read only through validateAnswer in getAnswer. This class does not write it to a Parcel;
     * only mediaId and mediaUrl are backed up here.
     */
    private String answer;
    /**
     * Set by subclasses, for example in the image component's setAnswer. Written to a Parcel
     * before mediaUrl, and read back in that same order.
     */
    protected String mediaId;
    protected String mediaUrl;
    /**
     * Null until createView runs; configureIconColor and the subclasses' actions read it, so they
     * need createView first.
     */
    protected Activity viewActivity;

    /**
     * The widgets below are found in createView and are null before it runs.
     */
    protected ImageView multimediaButton;
    protected ImageView multimediaImageView;
    protected ProgressBar imageDownloadProgressBar;
    protected ImageView imageRetryButton;
    protected ProgressBar downloadProgressBar;
    protected LinearLayout downloadLayout;
    protected TextView downloadMessage;
    protected LinearLayout buttonLayout;
    protected ProgressBar pdfDownloadProgressBar;
    protected TextView pdfDownloadMessage;

    /**
     * May return null; onLongClick then reports the event as not handled.
     */
    protected abstract LinkedAction getOnLongPressAction();

    /**
     * Icon painted on multimediaButton; updateMultimediaComponents reads it on the main thread.
     */
    protected abstract Bitmap getImage();

    /**
     * A null result makes a click do nothing.
     */
    protected abstract LinkedAction getOnClickAction();

    @Override
    public boolean isMediaType() {
        return false;
    }

    protected TTMultiMedia(Field f, int resourceId, TaskExecutionManager tm) {
        super(f, resourceId, tm);
    }

    @Override
    public View createView(Activity c, boolean createLayout) {
        // super.createView supplies the inflated tree, so it must run before any findViewById
        // below.
        View view = super.createView(c, createLayout);
        this.viewActivity = c;

        this.multimediaButton = (ImageView) view.findViewById(R.id.ttMultimediaButton);
        this.multimediaImageView = (ImageView) view.findViewById(R.id.ttMultimediaImageView);
        this.downloadLayout = (LinearLayout) view.findViewById(R.id.downloadMainLayout);
        // Only the generic other-media types reveal the download area; for the rest it keeps the
        // layout's own visibility.
        if(this instanceof TTMultimediaOthersMediaTypes){
            downloadLayout.setVisibility(View.VISIBLE);
        }
        this.downloadProgressBar = (ProgressBar) view.findViewById(R.id.downloadingFileProgressBar);
        this.downloadMessage = (TextView) view.findViewById(R.id.downloadMessage);
        this.imageDownloadProgressBar = (ProgressBar) view.findViewById(R.id.ttMultimediaImageDownloadImageProgressBar);
        this.imageRetryButton = (ImageView) view.findViewById(R.id.ttMultimediaImageDownloadImageRetry);
        this.pdfDownloadProgressBar = (ProgressBar) view.findViewById(R.id.downloadPDFFileProgressBar);
        this.pdfDownloadMessage = (TextView) view.findViewById(R.id.downloadPDFFileMessage);

        // Image components show the picture itself, and their subclass wires the listeners later.
        // Every other type shows the icon button, with only a click listener set here.
        if(this instanceof TTMultiMediaImageNew) {
            multimediaImageView.setVisibility(View.VISIBLE);
            setFocus(multimediaImageView, createLayout);
        } else {
            multimediaButton.setVisibility(View.VISIBLE);
            multimediaButton.setOnClickListener(this);
            setFocus(multimediaButton, createLayout);

            // The button is visible by now, so this call actually paints the icon; before this
            // point it would do nothing.
            updateMultimediaComponents();
        }

        return view;
    }

    /**
     * Needs viewActivity and multimediaButton, so call it only after createView.
     */
    protected void configureIconColor() {
        CustomTheme customTheme = new CustomThemeService(viewActivity).getCustomTheme();
        multimediaButton.setBackgroundColor(customTheme.getComponentsPrimaryColor());
    }

    /**
     * Does nothing when the button is missing or hidden, as for image components or before
     * createView. Posting to the main looper keeps the view update on the UI thread, whichever
     * thread calls setAnswer.
     */
    protected void updateMultimediaComponents(){
        if(multimediaButton != null && multimediaButton.getVisibility() == View.VISIBLE) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    multimediaButton.setImageBitmap(getImage());
                }
            });
        }
    }

    /**
     * Asks the subclass for a new action on every click.
     */
    public void onClick(View arg0) {
        LinkedAction onClickAction = getOnClickAction();
        if (onClickAction != null){
            onClickAction.execute();
        }
    }

    /**
     * Returns true, consuming the event, only when an action actually ran.
     */
    @Override
    public boolean onLongClick(View v) {
        LinkedAction linkedAction = getOnLongPressAction();
        if (linkedAction != null){
            linkedAction.execute();
            return true;
        }
        return false;
    }

    @Override
    public String getAnswerExternalValue() {
        return "";
    }

    /**
     * validateAnswer is applied on every read, not when the answer is set.
     */
    @Override
    public String getAnswer() {
        return validateAnswer(this.answer);
    }

    @Override
    public void setAnswer(String answer) {
        this.answer = answer;
        // Has no visible effect until createView has shown the button.
        updateMultimediaComponents();
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue value) {
        // The JSON form is stored before setAnswer, so subclass setAnswer overrides can parse it
        // back through getLastValueSettedByValueExpressions.
        this.setLastValueSettedByValueExpressions(value.toJsonString());
        this.setAnswer(value.toString());
    }

    @Override
    public boolean hasValidContent() {
        // Valid when the validated answer is neither null nor empty.
        return !TextUtils.isEmpty(getAnswer());
    }

    @Override
    public void refreshContent() {

    }

    /**
     * A case-sensitive substring test anywhere in the URL. For example, "FILE.PDF" does not match,
     * but "a.pdf?x=1" does.
     */
    private boolean containsExtensionsAtUrl(String UrlVideo){
        return UrlVideo.contains(".pdf") ||
               UrlVideo.contains(".doc") ||
               UrlVideo.contains(".xls") ||
               UrlVideo.contains(".docx")||
               UrlVideo.contains(".xlsx");
    }

    /**
     * Document URLs get the embedded-viewer prefix with the URL appended encoded. Other URLs, such
     * as a video URL, come back unchanged.
     */
    public String addPrefixForOpenUrlWithDriveEmbedded(String UrlVideo){
        if(containsExtensionsAtUrl(UrlVideo)) {
            // Uri.encode percent-escapes characters such as ':', '/', '?' and '&', so the whole
            // document URL travels as a single query parameter value.
            return "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(UrlVideo);
        } else {
            return UrlVideo;
        }
    }


    @Override
    public void onEditingEnded() {

    }

    @Override
    protected void writeComponentTypeToParcel(Parcel out) {
        out.writeInt(ComponentBaseType.MULTIMEDIA_BASE_COMPONENT.getType());
    }

    /**
     * The order must match the Parcel constructor: mediaId first, then mediaUrl.
     */
    @Override
    protected void doBackupComponentProperties(Parcel out) {
        out.writeString(mediaId);
        out.writeString(mediaUrl);

    }

    /**
     * Reads after super(in) has consumed its own part, in the same order
     * doBackupComponentProperties wrote it.
     */
    public TTMultiMedia(Parcel in) {
        super(in);

        //Restaurando o estado do componente
        this.mediaId = in.readString();
        this.mediaUrl = in.readString();
    }

    @Override
    public void copyPropertiesFromRestauredComponent(TTComponent component) {
        super.copyPropertiesFromRestauredComponent(component);

        // The cast assumes the restored component is a TTMultiMedia; any other type throws
        // ClassCastException.
        TTMultiMedia multimediaComponent = (TTMultiMedia)component;
        this.mediaId = multimediaComponent.mediaId;
        this.mediaUrl = multimediaComponent.mediaUrl;
    }
}
