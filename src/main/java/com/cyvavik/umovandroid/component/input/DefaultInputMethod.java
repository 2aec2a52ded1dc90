/*
 * Fallback input method for fields with no reader. Its button is hidden, and read shows the
 * field's tip as a simple message.
 */
package com.cyvavik.umovandroid.component.input;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;

public class DefaultInputMethod implements View.OnClickListener, InputMethodInterface {

    private Field field;
    private Activity activity;

    public DefaultInputMethod(Activity activity, Field field) {
        this.field = field;
        this.activity = activity;
    }

    @Override
    public void setOnClickListener(ImageButton imageButton) {
        imageButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        read();
    }

    @Override
    public void read() {

        MaterialDesignShowMessageService.getInstance(activity).showSimpleMessage("", field.getTip(), null, false, null);

    }

    @Override
    public void setImageResource(ImageButton imageButton) {
        // GONE also frees the button's layout space, so the field shows no reader icon at all.
        imageButton.setVisibility(View.GONE);
    }
}
