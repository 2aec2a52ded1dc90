/*
 * Video multimedia field that inherits the download-then-open behaviour of
 * TTMultimediaOthersMediaTypes, uses the video icon, and always shows its button.
 */
package com.cyvavik.umovandroid.component.multimedia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;

public class TTMultiMediaVideoNew extends TTMultimediaOthersMediaTypes {


    public TTMultiMediaVideoNew(Field field, TaskExecutionManager taskExecutionManager) {
        super(field, taskExecutionManager);
    }

    @Override
    protected Bitmap getImage() {
        return BitmapStaticIcons.videoIcon;
    }

    @Override
    public View createView(Activity activity, boolean setFocus) {
        View view = super.createView(activity, setFocus);
        // The button layout is shown whatever the web opening mode, unlike the URL field, which
        // shows it only for "B".
        buttonLayout = view.findViewById(R.id.ttMultimediaButtonLayout);
        buttonLayout.setVisibility(View.VISIBLE);
        configureIconColor();
        return view;
    }


}
