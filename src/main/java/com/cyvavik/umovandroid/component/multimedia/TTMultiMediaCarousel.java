/*
 * Image carousel field. Each value set through expressions appends one media description and its
 * id. createView then builds, for each id, an item view, a load listener and a download action,
 * all at matching indexes. When the CarouselView asks for a page, that page's download runs on the
 * calling thread and the prebuilt view is returned. Each listener switches the progress bar, retry
 * button, tap-to-show and optional long-press share as loading starts, succeeds or fails. This
 * class writes no state of its own to a Parcel.
 */
package com.cyvavik.umovandroid.component.multimedia;

import android.app.Activity;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.action.ActionDownloadImage;
import com.cyvavik.umovandroid.action.ActionGetAndShareMultimediaImage;
import com.cyvavik.umovandroid.action.ActionShowMedia;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.component.ComponentBaseType;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.ArrayList;
import java.util.List;

public class TTMultiMediaCarousel extends TTComponent {


    /**
     * Created in createView; the action factories read it, so they must run after that point.
     */
    private MultimediaLinksService linksService;
    /**
     * mediaIds and mediaDescriptions are parallel lists: index i in each refers to the same
     * medium. Only setExpressionValueForEachFieldType adds to them.
     */
    private List<String> mediaIds;
    private List<String> mediaDescriptions;
    private UMovUtils utils;
    /**
     * itemViews, listeners and downloadActions are filled in createView with one entry per element
     * of mediaIds, at the same indexes.
     */
    private List<View> itemViews;
    private List<ImageLoaderListener> listeners;
    private List<LinkedAction> downloadActions;
    /**
     * Read once at construction from the current activity task. It decides whether a successful
     * load enables long-press sharing.
     */
    private boolean showShareButton;


    public TTMultiMediaCarousel(Field field ,TaskExecutionManager tm) {
        super(field, R.layout.multimedia_image_carousel,tm);
        showShareButton = TaskExecutionManager.getInstance().getCurrentActivityTask().isShowShareDataOfDataCheckingButton();
        utils = new UMovUtils(UMovApplication.getInstance().getApplicationContext());
        mediaIds = new ArrayList<String>();
        mediaDescriptions = new ArrayList<String>();
        itemViews = new ArrayList<View>();
        listeners = new ArrayList<>();
        downloadActions = new ArrayList<>();
    }

    /**
     * Inflates one item layout per mediaIds element present at call time.
     */
    private void createViewsForEachCarouselElement() {
        for(int i = 0 ; i < mediaIds.size() ; i++) {
            itemViews.add(super.inflateLayout(R.layout.multimedia_image_carousel_item));
        }
    }

    /**
     * Reads itemViews.get(i), so it must run after createViewsForEachCarouselElement. Share
     * actions are built even when sharing is off.
     */
    private void createImageLoaderListenerForEachCarouselElement() {
        for(int i = 0 ; i < mediaIds.size() ; i++) {
            listeners.add(createImageLoaderListener(i,itemViews.get(i),
                    createShowMediaAction(i),
                    createShareDataOfDataCheckingButtonAction(i),
                    showShareButton));
        }
    }

    /**
     * Runs after the listeners, because each action receives listeners.get(i).
     */
    private void createImageDownloadActions() {
        for(int i = 0 ; i < mediaIds.size() ; i++) {
            downloadActions.add(createImageDownloadAction(i));
        }
    }

    private ViewListener getViewListener() {
        return new ViewListener()
        {
            @Override
            public View setViewForPosition(int position) {
                // position indexes the parallel lists; the download runs each time the carousel
                // asks for that page.
                downloadActions.get(position).executeOnCurrentThread();
                return itemViews.get(position);
            }
        };
    }

    @Override
    public View createView(Activity activity) {
        // linksService must exist before the factories below use it. The build order must also
        // hold: views, then listeners, then download actions. The page count is taken from
        // mediaIds now, so values must be set before createView.
        linksService = new MultimediaLinksService(activity);
        View view = super.createView(activity);
        createViewsForEachCarouselElement();
        createImageLoaderListenerForEachCarouselElement();
        createImageDownloadActions();
        CarouselView carouselView = (CarouselView) view.findViewById(R.id.carouselView);
        carouselView.setPageCount(mediaIds.size());
        carouselView.setViewListener(getViewListener());
        return view;
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void onEditingEnded() {

    }

    protected LinkedAction createImageDownloadAction(int i){
        // Loads from the description, which is the URL, not the id, into the item's image view,
        // and reports progress to that item's listener.
        return new ActionDownloadImage(activity, mediaDescriptions.get(i), (ImageView)itemViews.get(i).findViewById(com.facebook.R.id.image), listeners.get(i), linksService, null);
    }

    protected LinkedAction createShowMediaAction(int i){
        return new ActionShowMedia(activity, mediaIds.get(i), mediaDescriptions.get(i), getSectionField().getSubType());
    }

    protected LinkedAction createShareDataOfDataCheckingButtonAction(int i){
        // The file for mediaIds[i] is looked up when the action is built, not when it runs.
        return new ActionGetAndShareMultimediaImage(activity, linksService.getFile(mediaIds.get(i), true), mediaIds.get(i));
    }

    /**
     * Case-insensitive match on descriptions, used to skip repeated values.
     */
    public boolean alreadyContainsMedia(String mediaDescription) {
        for (String i : mediaDescriptions) {
            if (i.equalsIgnoreCase(mediaDescription)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue value) {
        try {
            // Round-trips through JSON to get a SimpleModel. The description is the media URL and
            // alternativeId is the id.
            SimpleModel simpleModel = ExpressionValue.createFromJsonString(value.toJsonString()).toSimpleModel();
            String mediaDescription = simpleModel.getDescription();
            String mediaId = simpleModel.getAlternativeId();

            // Empty descriptions and case-insensitive duplicates are skipped, so one description
            // and one id are added together.
            if(!TextUtils.isEmpty(mediaDescription) && !alreadyContainsMedia(mediaDescription)){
                mediaDescriptions.add(mediaDescription);
                // The id is the MD5 of alternativeId for any external URL, and for an environment
                // URL whose alternativeId equals it. Otherwise alternativeId is kept. For example,
                // description "x" with alternativeId "x" on the environment gives createMD5("x").
                if(utils.isUrlFromUMovEnvironment(mediaDescription)){
                    if(mediaDescription.equalsIgnoreCase(mediaId))
                        mediaIds.add(utils.createMD5(mediaId));
                    else
                        mediaIds.add(mediaId);
                }
                else{
                    mediaIds.add(utils.createMD5(mediaId));
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public String getAnswer() {
        // The answer is the list's toString, for example "[a, b]", run through validateAnswer.
        return validateAnswer(mediaDescriptions.toString());
    }

    /**
     * This override stores nothing, so plain-string answers do not change the carousel.
     */
    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public boolean hasValidContent() {
        // Valid once at least one medium has been added.
        return mediaIds.size() > 0 && mediaDescriptions.size() > 0;
    }

    @Override
    public void setAnswer(String answer, String answerIntegrationId, List<SimpleModel> entitiesSimpleModel) throws FieldManipulationException {
        super.setAnswer(answer, answerIntegrationId, entitiesSimpleModel);
    }

    @Override
    public String getAnswerExternalValue() {
        return "";
    }

    @Override
    public boolean isMediaType() {
        return false;
    }

    public ImageLoaderListener createImageLoaderListener(final int position, final View view, final LinkedAction showMediaAction, final LinkedAction shareDataOfDataCheckingButtonAction, final boolean showShareButton){
        // The item's widgets are found once here and captured by the listener.
        final ImageView imageView = (ImageView) view.findViewById(com.facebook.R.id.image);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBarImageDownload);
        final ImageView retryButton = (ImageView) view.findViewById(R.id.downloadImageRetry);

        return new ImageLoaderListener() {
            @Override
            public void onLoadStarted() {
                // Tap is off while loading, and long press too when sharing is enabled.
                imageView.setOnClickListener(null);
                progressBar.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                if(showShareButton) {
                    imageView.setOnLongClickListener(null);
                }
            }
            @Override
            public void onLoadSuccess() {
                imageView.setOnClickListener(showMediaAction);
                progressBar.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                if(showShareButton) {
                    imageView.setOnLongClickListener(new View.OnLongClickListener(){
                        @Override
                        public boolean onLongClick(View view) {
                            shareDataOfDataCheckingButtonAction.execute();
                            return true;
                        }
                    });

                }
            }
            @Override
            public void onLoadError() {
                progressBar.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                // downloadActions is read when the error happens, not when the listener is built,
                // so the action can be created after the listener.
                retryButton.setOnClickListener(downloadActions.get(position));
                imageView.setOnClickListener(null);
                if(showShareButton) {
                    imageView.setOnLongClickListener(null);
                }
            }

        };
    }

    @Override
    protected void writeComponentTypeToParcel(Parcel out) {
        out.writeInt(ComponentBaseType.CAROUSEL_BASE_COMPONENT.getType());
    }

    @Override
    protected void doBackupComponentProperties(Parcel out) {
    }

    public TTMultiMediaCarousel(Parcel in) {
        super(in);
    }

    @Override
    public void copyPropertiesFromRestauredComponent(TTComponent component) {
        super.copyPropertiesFromRestauredComponent(component);
    }
}
