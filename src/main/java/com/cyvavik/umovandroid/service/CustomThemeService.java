/*
 * Supplies the app's custom theme and derives UI values from it. The theme is loaded lazily into a
 * static cache shared by all instances: the first stored row from the inherited retrieveAll, or,
 * if none is stored, a new CustomTheme filled from the settings properties. Every public helper
 * reads the theme through getCustomTheme, so each one sees whatever setCustomTheme last put in the
 * cache.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.dao.CustomThemeDAO;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.SettingsProperties;

public class CustomThemeService extends CrudService<CustomTheme> {

    /**
     * Static, so one theme is shared by every instance of this service; null means it has not been
     * loaded yet.
     */
    private static CustomTheme cachedTheme = null;

    public CustomThemeService(Context context) {
        super(new CustomThemeDAO(context));
    }

    /**
     * Loads only on the first call; later calls return the cached theme even if the stored data
     * changes.
     */
    public CustomTheme getCustomTheme() {
        if (cachedTheme == null) {
            cachedTheme = loadOrCreateCustomTheme();
        }
        return cachedTheme;
    }

    /**
     * Replaces only the cache; nothing here writes the value through the DAO.
     */
    public void setCustomTheme(CustomTheme value) {
        cachedTheme = value;
    }

    private CustomTheme loadOrCreateCustomTheme(){
        DataResult<CustomTheme> result = retrieveAll();
        CustomTheme resultCustomTheme = null;
        // se não possui tema salvo, cria um a partir das configurações
        if (result.getQueryResult().isEmpty()) {
            // The created theme is returned but not saved here.
            resultCustomTheme = new CustomTheme();
            loadCustomThemeAttributesFromSettingsProperties(resultCustomTheme);
        } else {
            // When several rows are stored, only the first is used.
            resultCustomTheme = result.getQueryResult().get(0);
        }
        return resultCustomTheme;
    }

    private void loadCustomThemeAttributesFromSettingsProperties(CustomTheme customTheme) {
        SettingsPropertiesService settingsPropertiesService = new SettingsPropertiesService(getContext());
        SettingsProperties settingsProperties = settingsPropertiesService.getSettingsProperties();

        // A null setting keeps the default that the new CustomTheme already holds.
        customTheme.setComponentsPrimaryColor(
                settingsProperties.getCustomThemeComponentsPrimaryColor() == null ? customTheme.getComponentsPrimaryColor() : settingsProperties.getCustomThemeComponentsPrimaryColor()
        );
        customTheme.setButtonsIconsGroup(
                settingsProperties.getCustomThemeButtonsIconsGroup() == null ? customTheme.getButtonsIconsGroup() : settingsProperties.getCustomThemeButtonsIconsGroup()
        );
    }

    public SpannableString getTextWithThemePrimaryColor(String text) {
        SpannableString ss = new SpannableString(text);
        // The span covers the whole text, from 0 to its length.
        ss.setSpan(new ForegroundColorSpan(getCustomTheme().getComponentsPrimaryColor()), 0, ss.length(), 0);
        return ss;
    }

    public int getDrawableIdByButtonsIconsGroup(String name) {
        String nameWithGroup = "";
        // Appends a suffix for each group, e.g. name "ic_save" with group 2 becomes
        // "ic_save_black"; any other group uses the bare name.
        switch (getCustomTheme().getButtonsIconsGroup()) {
            case 1:
                nameWithGroup = name + "_white";
                break;
            case 2:
                nameWithGroup = name + "_black";
                break;
            case 3:
                nameWithGroup = name + "_gray";
                break;
            default:
                nameWithGroup = name;
                break;
        }
        // getIdentifier returns 0 when no drawable has that name.
        return getContext().getResources().getIdentifier(nameWithGroup, "drawable",getContext().getPackageName());
    }

    public int getColorByButtonsIconsGroup() {
        int colorResId=0;
        // Resolves the colour value itself: group 2 gives black_1, group 3 gives gray_4, and group
        // 1 or any other value gives white_1.
        switch (getCustomTheme().getButtonsIconsGroup()) {
            case 1:
                colorResId = getContext().getResources().getColor(R.color.white_1);
                break;
            case 2:
                colorResId = getContext().getResources().getColor(R.color.black_1);
                break;
            case 3:
                colorResId = getContext().getResources().getColor(R.color.gray_4);
                break;
            default:
                colorResId = getContext().getResources().getColor(R.color.white_1);
                break;
        }
        return colorResId;
    }

    /**
     * Splits the packed int into channels by masking each byte and shifting it down, then rebuilds
     * a colour with Color.argb.
     */
    private int getColorInARGB(int color) {
        int r = (color & 0xFF0000) >> 16;
        int g = (color & 0x00FF00) >> 8;
        int b = (color & 0x0000FF);
        int a = (color & 0xFF000000) >> 24;
        return Color.argb(a, r, g, b);
    }

    public int getComponentsPrimaryColorInARGB() {
        return getColorInARGB(getCustomTheme().getComponentsPrimaryColor());
    }
}
