/*
 * Works as a form field whose answer is the name of a video file, shown as one button that records
 * when the answer is empty and plays the stored video once it is set. createView finds the
 * widgets, and every change of answer goes through setAnswer, which notifies the base class and
 * then reposts the button, gallery and delete visibility to the main thread. Recording needs free
 * storage and camera permission before the shared runnable starts ActionRecordVideo.
 * lastSelectedVideoOption is the one extra property kept across a parcel round trip and a restore.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.ActionDeleteFileFromSectionField;
import com.cyvavik.umovandroid.action.ActionPickVideoFromGallery;
import com.cyvavik.umovandroid.action.ActionPlayVideoOnAndroidVideoPlayer;
import com.cyvavik.umovandroid.action.ActionRecordVideo;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;

import de.hdodenhof.circleimageview.CircleImageView;

public class TTVideoRecorder extends TTComponent implements View.OnClickListener {

    /**
     * Empty string means no video; getAnswer passes this through validateAnswer, and hasAnswer
     * tests that validated result rather than this raw field.
     */
    protected String answerValue = "";

    protected ImageButton recordVideoButton;
    private ImageButton galleryButton;

    private CircleImageView deleteVideoButton;

    private TextView videoRecorderTextView;

    private TextView galleryTextView;

    private RelativeLayout videoContainer;

    private RelativeLayout galleryContainer;

    /**
     * Only stored, written to the parcel, read back and copied on restore in this class; nothing
     * here reads it to choose behaviour.
     */
    private int lastSelectedVideoOption;

    /**
     * Reads the single int that doBackupComponentProperties writes, after the base constructor has
     * consumed its own part of the parcel.
     */
    public TTVideoRecorder(Parcel in) {
        super(in);
        lastSelectedVideoOption = in.readInt();
    }

    public TTVideoRecorder(Field field, TaskExecutionManager taskExecutionManager) {
        super(field, R.layout.ttvideorecorder, taskExecutionManager);
    }

    @Override
    public View createView(final Activity activity, boolean setAutoFocus) {
        this.activity = activity;

        CustomTheme customTheme = new CustomThemeService(this.activity).getCustomTheme();

        final View ttComponent = super.createView(activity);

        recordVideoButton = (ImageButton) ttComponent.findViewById(R.id.ttRecordVideo);
        recordVideoButton.setOnClickListener(this);
        // The same button also plays a stored video, so on a read-only field playback is disabled
        // along with recording.
        recordVideoButton.setEnabled(field.isEditable());
        recordVideoButton.setFocusable(field.isEditable());

        galleryButton = (ImageButton) ttComponent.findViewById(R.id.ttGalleryButton);
        galleryButton.setOnClickListener(this);
        galleryButton.setEnabled(field.isEditable());
        galleryButton.setFocusable(field.isEditable());

        videoRecorderTextView = (TextView) ttComponent.findViewById(R.id.ttVideoRecorderTextView);
        galleryTextView = (TextView) ttComponent.findViewById(R.id.ttGaleryTextView);

        videoContainer = (RelativeLayout) ttComponent.findViewById(R.id.videoContainer);
        galleryContainer = (RelativeLayout) ttComponent.findViewById(R.id.galleryContainer);

        deleteVideoButton = (CircleImageView) ttComponent.findViewById(R.id.deleteVideo);
        // Both the background tint and the ring border take the theme's primary color, so the
        // delete badge matches other components.
        deleteVideoButton.getBackground().setColorFilter(customTheme.getComponentsPrimaryColor(), PorterDuff.Mode.SRC);
        deleteVideoButton.setBorderColor(customTheme.getComponentsPrimaryColor());
        deleteVideoButton.setOnClickListener(this);
        // Runs synchronously here, while updateVideoRecorderButton below only posts its refresh,
        // so the gallery starts in the state set by the input method.
        manageGalleryButton();

        this.setFocus(recordVideoButton, setAutoFocus);


        updateVideoRecorderButton();
        return ttComponent;
    }

    // input method 0 hides the gallery option, 1 shows it
    private void manageGalleryButton() {
        // Any value other than 0 or 1 leaves both containers with whatever visibility the layout
        // gave them.
        int inputMethod = getSectionField().getInputMethod();
        switch (inputMethod) {
            case 0:
                galleryContainer.setVisibility(View.GONE);
                break;
            case 1:
                galleryContainer.setVisibility(View.VISIBLE);
                // With the gallery shown, the video container appears only once a file name is
                // stored, e.g. after a pick from the gallery.
                if (hasAnswer()) {
                    videoContainer.setVisibility(View.VISIBLE);
                } else {
                    videoContainer.setVisibility(View.GONE);
                }
                break;
        }
    }

    private boolean hasAnswer() {
        return !TextUtils.isEmpty(getAnswer());
    }

    private void updateVideoRecorderButton() {
        // Before createView the widget fields are still null, so nothing is refreshed; the new
        // answer is picked up by the next createView instead.
        if (super.isViewCreated()) {
            // Posting to the main looper lets setAnswer be called from any thread, since views may
            // only be touched on the main thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Delete needs both a stored video and an editable field; a read-only field
                    // keeps its video.
                    deleteVideoButton.setVisibility(hasAnswer() && field.isEditable() ? View.VISIBLE : View.GONE);
                    if (hasAnswer()) {
                        videoContainer.setVisibility(View.VISIBLE);
                        recordVideoButton.setImageResource(R.drawable.icon_play_video);
                        videoRecorderTextView.setVisibility(View.GONE);
                        // With an answer, the gallery is hidden regardless of input method,
                        // leaving only play and delete.
                        galleryContainer.setVisibility(View.GONE);
                    } else {
                        videoRecorderTextView.setText(activity.getString(R.string.recordVideo));
                        videoRecorderTextView.setVisibility(View.VISIBLE);
                        recordVideoButton.setImageResource(R.drawable.icon_take_picture);
                        galleryTextView.setText(LanguageService.getValue(activity, "component.image.gallery"));
                        // Reapplies the input-method rule so that after a delete the gallery
                        // option returns only when input method is 1.
                        manageGalleryButton();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ttRecordVideo:
                // Both recording and playback are skipped entirely when the storage check fails;
                // delete below has no such check.
                if (this.isAvailableSpaceInSDCard()) {
                    if (hasAnswer()) {
                        // Playback uses the stored file, so it runs directly without asking for
                        // camera permission.
                        Runnable runnable = getComponentRunnableToExecuteAfterAllowAndroidPermission();
                        runnable.run();
                    } else {
                        MarshmallowOrHigherVersionDangerousPermissionsService androidPermissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(this.activity);
                        // When this returns false nothing runs here.
                        boolean allPermissionsGranted = androidPermissionsService.verifyCameraPermissions(getSectionField().getOrderIndex());
                        if (allPermissionsGranted) {
                            Runnable runnable = getComponentRunnableToExecuteAfterAllowAndroidPermission();
                            runnable.run();
                        }
                    }
                }
                break;
            case R.id.ttGalleryButton:
                if (this.isAvailableSpaceInSDCard()) {
                    ActionPickVideoFromGallery actionPickFromGallery = new ActionPickVideoFromGallery(this.activity, this);
                    actionPickFromGallery.execute();
                }
                break;

            case R.id.deleteVideo:
                // The action receives this component and handles the deletion of the stored file.
                ActionDeleteFileFromSectionField action = new ActionDeleteFileFromSectionField(this.activity, this);
                action.execute();

                break;
        }
    }

    public void setLastSelectedVideoOption(int lastSelectedVideoOption) {
    	this.lastSelectedVideoOption = lastSelectedVideoOption;
    }    

    public int getLastSelectedVideoOption() {
    	return this.lastSelectedVideoOption;
    }

    @Override
    public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission() {
        // Decides at run time rather than at creation, so the same runnable plays if an answer
        // arrived between the permission request and its execution.
        return new Runnable() {
            @Override
            public void run() {
                if (hasAnswer()) {
                    ActionPlayVideoOnAndroidVideoPlayer action = new ActionPlayVideoOnAndroidVideoPlayer(activity, getAnswer());
                    action.execute();
                } else {
                    ActionRecordVideo actionRecordVideo = new ActionRecordVideo(activity);
                    actionRecordVideo.execute();
                }
            }
        };
    }

    @Override
    public String getAnswer() {
        return validateAnswer(answerValue);
    }

    @Override
    public void setAnswer(String filename) {
        answerValue = filename;
        // The base class is notified before the UI refresh is posted, so listeners see the new
        // value even when no view exists yet.
        super.notifyValueChanged(false);
        updateVideoRecorderButton();
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) {
        // Only an empty expression has an effect, clearing the video; any non-empty expression
        // value is ignored.
        if (TextUtils.isEmpty(expressionValue.toString())) {
            setAnswer(null);
            // setAnswer(null) notifies and refreshes, then the field is reset to the empty string
            // so later reads never see null.
            answerValue = "";
        }
    }

    @Override
    protected void writeComponentTypeToParcel(Parcel out) {
        // The type tag written here lets the reading side pick this class before the component's
        // own properties are read.
        out.writeInt(ComponentBaseType.VIDEO_RECORDER_COMPONENT.getType());
    }

    @Override
    protected void doBackupComponentProperties(Parcel out) {
        // Must stay in step with the parcel constructor, which reads exactly this one int.
        out.writeInt(lastSelectedVideoOption);   
    }

    @Override
    public void copyPropertiesFromRestauredComponent(TTComponent restauredComponent) {
        super.copyPropertiesFromRestauredComponent(restauredComponent);
        // The cast throws ClassCastException if the restored component is not a TTVideoRecorder.
        this.lastSelectedVideoOption = ((TTVideoRecorder)restauredComponent).lastSelectedVideoOption;
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public boolean hasValidContent() {
        // No validation is done; an empty video answer counts as valid content here.
        return true;
    }

    @Override
    public boolean isMediaType() {
        return true;
    }

    @Override
    public String getAnswerExternalValue() {
        return "";
    }

    @Override
    public void onEditingEnded() {
        
    }
}
