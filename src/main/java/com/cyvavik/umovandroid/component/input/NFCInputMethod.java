/*
 * Input method for NFC fields, shown with the gray NFC icon. Clicking it opens WaitingNFCActivity
 * for a result, using the field's order index as the request code, or 0 when there is no field.
 * The result then comes back to the calling activity with that code.
 */
package com.cyvavik.umovandroid.component.input;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.view.WaitingNFCActivity;

public class NFCInputMethod implements View.OnClickListener, InputMethodInterface {

    private Activity activity;
    private Field field;

    public NFCInputMethod(Activity activity, Field field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public void onClick(View v) {
        read();
    }

    @Override
    public void read() {

        // No tag is read here; this only opens the waiting screen.
        Intent intent = new Intent(activity, WaitingNFCActivity.class);

        int orderIndexToStartForResult = 0;

        if (field != null) {
            orderIndexToStartForResult = field.getOrderIndex();
        }

        activity.startActivityForResult(intent, orderIndexToStartForResult);
    }

    @Override
    public void setOnClickListener(ImageButton imageButton) {
        imageButton.setOnClickListener(this);
    }

    @Override
    public void setImageResource(ImageButton imageButton) {
        imageButton.setImageResource(R.drawable.icon_nfc_gray);
    }
}
