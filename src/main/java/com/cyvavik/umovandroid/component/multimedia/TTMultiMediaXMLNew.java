/*
 * XML multimedia field that shows an external-link button, always visible, whose tap runs an
 * action built from the field and its answer; long press has no action.
 */
package com.cyvavik.umovandroid.component.multimedia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionTTMultiMediaXMLButton;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;

public class TTMultiMediaXMLNew extends TTMultiMediaNew{


    public TTMultiMediaXMLNew(Field field, TaskExecutionManager taskExecutionManager) {
        super(field, taskExecutionManager);
    }

    @Override
    protected Bitmap getImage() {
        return BitmapStaticIcons.externalLinkIcon;
    }

    @Override
    protected LinkedAction getOnClickAction() {
        // The action is built even for an empty answer, unlike the URL field, which returns null
        // in that case.
        return new ActionTTMultiMediaXMLButton(viewActivity,
                field,
                getAnswer());
    }

    @Override
    public View createView(Activity activity, boolean setFocus) {
        View view = super.createView(activity, setFocus);
        // The button layout is shown unconditionally, after the superclass has inflated the view.
        buttonLayout = view.findViewById(R.id.ttMultimediaButtonLayout);
        buttonLayout.setVisibility(View.VISIBLE);
        configureIconColor();
        return view;
    }

    @Override
    protected LinkedAction getOnLongPressAction() {
        return null;
    }


}
