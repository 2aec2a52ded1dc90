package com.cyvavik.umovandroid.component.additionalsettings;

/**
 * Settings read from the JSON "additional settings" of an activity task or a section field
 * (built by AdditionalSettingsFactory; implementors need a public no-argument constructor).
 */
public interface AdditionalSettings {
}
