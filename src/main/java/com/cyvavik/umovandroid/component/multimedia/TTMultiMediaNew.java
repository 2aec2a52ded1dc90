/*
 * Abstract base that fixes the layout to ttmultimedia_new for its subclasses. getImage returns
 * null here, so a subclass that needs a button icon overrides it.
 */
package com.cyvavik.umovandroid.component.multimedia;

import android.graphics.Bitmap;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;

/**
 *
 * Base of the multimedia components that use the ttmultimedia_new layout.
 *
 */
public abstract class TTMultiMediaNew extends TTMultiMedia {

    protected TTMultiMediaNew(Field f, TaskExecutionManager tm) {
        super(f, R.layout.ttmultimedia_new, tm);
    }

    @Override
    protected Bitmap getImage() {
        return null;
    }

}
