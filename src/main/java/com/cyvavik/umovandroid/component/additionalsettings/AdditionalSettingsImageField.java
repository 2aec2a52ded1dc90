package com.cyvavik.umovandroid.component.additionalsettings;

import java.io.Serializable;

/**
 * Additional settings of an image (photo/draw) section field.
 */
public class AdditionalSettingsImageField implements AdditionalSettings, Serializable {

    public AdditionalSettingsImageField() {
    }
}
