/*
 * Holds theme settings and resolves the button icon group to a color resource through the given
 * Context.
 */
package com.cyvavik.umovandroid.lib.theme;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.cyvavik.twi.R;

public class CustomTheme {

  private int componentsPrimaryColor;
  /**
   * Defaults to group 2, so getColorByButtonGroup yields the black_1 color unless this is changed.
   */
  private int buttonsIconsGroup = 2;
  private boolean showFieldTypeIcon;

  public int getComponentsPrimaryColor() {
    return componentsPrimaryColor;
  }

  public void setComponentsPrimaryColor(int componentsPrimaryColor) {
    this.componentsPrimaryColor = componentsPrimaryColor;
  }

  public int getButtonsIconsGroup() {
    return buttonsIconsGroup;
  }

  public void setButtonsIconsGroup(int buttonsIconsGroup) {
    this.buttonsIconsGroup = buttonsIconsGroup;
  }

  public boolean isShowFieldTypeIcon() {
    return showFieldTypeIcon;
  }

  public void setShowFieldTypeIcon(boolean showFieldTypeIcon) {
    this.showFieldTypeIcon = showFieldTypeIcon;
  }

  public int getColorByButtonGroup(Context context) {
    // Group 1 maps to white_1, 2 to black_1 and 3 to gray_1. Any other group falls through the
    // switch and returns 0.
    int color = 0;
    switch (getButtonsIconsGroup()) {
      case 1:
        color = ContextCompat.getColor(context, R.color.white_1);
        break;
      case 2:
        color = ContextCompat.getColor(context, R.color.black_1);
        break;
      case 3:
        color = ContextCompat.getColor(context, R.color.gray_1);
        break;
    }

    return color;
  }

}
