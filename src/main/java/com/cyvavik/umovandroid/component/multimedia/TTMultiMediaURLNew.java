/*
 * Shows a URL multimedia field through the web-based base component, with an external-link icon as
 * its button image. A tap opens the answer after passing it through
 * addPrefixForOpenUrlWithDriveEmbedded. When the section's web opening mode is "B", the button
 * layout is shown and, if focus was requested, a tap is simulated at once. Sharing depends on the
 * field's share flag and sends the unprefixed answer as a multimedia URL; long press has no
 * action.
 */
package com.cyvavik.umovandroid.component.multimedia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionShareContentField;
import com.cyvavik.umovandroid.action.ActionTTMultiMediaURLButton;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.type.ShareContentFieldType;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;

public class TTMultiMediaURLNew extends TTMultiMediaWebNew {

    public TTMultiMediaURLNew(Field field, TaskExecutionManager taskExecutionManager) {
        super(field, taskExecutionManager);
    }

    @Override
    protected Bitmap getImage() {
        return BitmapStaticIcons.externalLinkAltIcon;
    }

    @Override
    protected LinkedAction getOnClickAction() {
        // TextUtils.isEmpty is true for both null and "", so a field with no answer gets no click
        // action at all.
        return TextUtils.isEmpty(getAnswer()) ? null : new ActionTTMultiMediaURLButton(viewActivity, addPrefixForOpenUrlWithDriveEmbedded(getAnswer()));
    }

    @Override
    public View createView(Activity activity, boolean setFocus) {
        View view = super.createView(activity, setFocus);
        // "B" opens the content in the external browser through the button
        if (getSectionField().getWebOpeningMode().equals("B")) {
            buttonLayout = view.findViewById(R.id.ttMultimediaButtonLayout);
            buttonLayout.setVisibility(View.VISIBLE);
            configureIconColor();
            // callOnClick runs the button's click listener as if the user tapped it, so a focused
            // field opens its URL as soon as the view is built.
            if (setFocus) multimediaButton.callOnClick();
        }

        return view;

    }

    @Override
    public boolean isShareContent() {
        return this.getField().isShareField();
    }

    @Override
    public View.OnClickListener onClickShareContent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionShareContentField actionShareContentField = new ActionShareContentField(
                        viewActivity, getAnswer(), ShareContentFieldType.SHARE_MULTIMEDIA_URL);
                actionShareContentField.doAction();

            }
        };
    }

    @Override
    protected LinkedAction getOnLongPressAction() {
        return null;
    }


}
