package com.cyvavik.umovandroid.component.input;

import android.widget.ImageButton;

/**
 * Way of reading a value into a text field (keyboard, barcode, QR code, NFC, reading device...),
 * attached to the field's input button.
 */
public interface InputMethodInterface {

    /** Sets the button's icon for this input method. */
    void setImageResource(ImageButton imageButton);

    /** Makes the button start the reading. */
    void setOnClickListener(ImageButton imageButton);

    /** Starts reading a value. */
    void read();
}
