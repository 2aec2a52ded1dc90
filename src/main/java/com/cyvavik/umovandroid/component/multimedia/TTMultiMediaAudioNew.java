/*
 * Audio field component. The other-media base handles data and clicks; this class supplies the
 * audio icon and, once the view exists, shows the button layout and tints it with the theme's
 * primary color.
 */
package com.cyvavik.umovandroid.component.multimedia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;

public class TTMultiMediaAudioNew extends TTMultimediaOthersMediaTypes {


    public TTMultiMediaAudioNew(Field f, TaskExecutionManager tm) {
        super(f, tm);
    }

    /**
     * The same static icon on every call; updateMultimediaComponents paints it on the button.
     */
    @Override
    protected Bitmap getImage() {
        return BitmapStaticIcons.audioIcon;
    }

    /**
     * super.createView sets viewActivity first, which configureIconColor needs. The button layout is
     * then shown and tinted with the theme primary color.
     */
    public View createView(Activity c, boolean createLayout) {
        View view = super.createView(c, createLayout);

        buttonLayout = (LinearLayout) view.findViewById(R.id.ttMultimediaButtonLayout);
        buttonLayout.setVisibility(View.VISIBLE);
        configureIconColor();

        return view;
    }
}
