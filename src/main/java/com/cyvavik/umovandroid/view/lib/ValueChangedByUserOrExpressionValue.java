package com.cyvavik.umovandroid.view.lib;

/**
 * Told when a component's value changes, by the user or by a value expression.
 */
public interface ValueChangedByUserOrExpressionValue {

    void onValueChangedByUser();

    void onValueChangedByExpressionValue();
}
