/*
 * Builds one process-wide background drawable for activities and caches it in a static instance.
 * The drawable is either a stored background image sized to the screen or one drawn from the
 * custom theme. getInstance creates and loads it on first use, releaseInstance drops it so the
 * next call rebuilds it, and refresh reloads it in place.
 */
package com.cyvavik.umovandroid.view.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.view.drawable.ActivityBackground;

/**
 * The activity background chosen in the custom theme settings: a background image if one exists, else a background drawn from the custom theme.
 */
public class CustomActivityBackground {

    private static CustomActivityBackground instance;
    private Context context;
    private Drawable background;

    /**
     * Only the first call's context is kept; later contexts are ignored until releaseInstance
     * clears the instance.
     */
    public static CustomActivityBackground getInstance(Context context) {
        if (CustomActivityBackground.instance == null) {
            CustomActivityBackground.instance = new CustomActivityBackground();
            CustomActivityBackground.instance.context = context;
            CustomActivityBackground.instance.loadActivityBackground();
        }

        return CustomActivityBackground.instance;
    }

    public static void releaseInstance() {
        CustomActivityBackground.instance = null;
    }

    private void loadActivityBackground() {
        MultimediaLinksService multimediaLinksService = new MultimediaLinksService(this.context);

        // The display's pixel width and height are passed as the target size for the image
        // drawable below.
        Display display =  ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (multimediaLinksService.mediaBackgroundImageExistsOnRootPath("BACKGROUND_IMAGE")) {
            this.background = multimediaLinksService.getBitmapDrawable(multimediaLinksService.getFile("BACKGROUND_IMAGE"), display.getWidth(), display.getHeight());
        } else {
            CustomThemeService customThemeService = new CustomThemeService(this.context);
            this.background = new ActivityBackground(this.context, customThemeService.getCustomTheme());
        }
    }

    public Drawable getBackground() {
        return background;
    }

    /**
     * Reloads this instance's background, reusing the context kept when it was first created.
     */
    public void refresh() {
        // Reuses the first context, so theme or image changes made since are picked up without
        // creating a new instance.
        this.loadActivityBackground();
    }
}
