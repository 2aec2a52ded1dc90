package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.component.TTVideoRecorder;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;

import java.util.List;

/**
 * Opens the camera to record the video of the fields screen's video field that has no video yet. The
 * result comes back to the fields screen under the field's order index.
 */
public class ActionRecordVideo extends LinkedAction {


    public ActionRecordVideo(Activity activity) {
        super(activity, false);
    }

    @Override
    public void doAction() {
        List<TTComponent> components = TaskExecutionManager.getInstance().getCurrentComponents();
        if (components == null) {
            return;
        }
        for (TTComponent component : components) {
            if (component instanceof TTVideoRecorder && TextUtils.isEmpty(component.getAnswer())) {
                ((TTVideoRecorder) component).setLastSelectedVideoOption(0);
                getResult().setIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
                getResult().setStartActivityForResult(true);
                getResult().setRequestCode(component.getSectionField().getOrderIndex());
                return;
            }
        }
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
