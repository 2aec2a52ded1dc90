/*
 * Applies the custom theme's colors and backgrounds to an activity's action bar and view tree.
 * applyCustomThemeOnActivity themes the action bar, sets the shared CustomActivityBackground
 * drawable, then walks the views. applyCustomThemeOnView dispatches by widget type and
 * applyCustomThemeOnViewGroup recurses into children, so one call themes a whole hierarchy.
 * Per-view behavior is steered by a String tag: the is* helpers test it for marker words such as
 * noCustomTheme or parentBackground, and image tags follow the form image=name|key=value. Theme
 * values come from customThemeService.getCustomTheme(), looked up on each use.
 */
package com.cyvavik.umovandroid.view.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.component.TTDateTimePicker;
import com.cyvavik.umovandroid.component.editphoto.ActivityDrawEditPhoto;
import com.cyvavik.umovandroid.component.editphoto.ActivityEditPhotoView;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.view.drawable.ButtonBackgroundSelectorUMovTheme20;

import java.util.HashMap;

public class CustomThemeParser {

    /**
     * Key names for the key=value pairs that getTagAttributesAndValues parses out of image tags.
     */
    private static final String TAG_ATTRIBUTE_IMAGE_BUTTON_MUST_RENDER_IMAGE = "mustRenderImage";
    private static final String TAG_ATTRIBUTE_ALIGNMENT = "alignment";
    private static final String TAG_ATTRIBUTE_IMAGE_BUTTON_ONLY_IMAGE = "onlyImage";


    private Context context;
    private CustomThemeService customThemeService;

    /**
     * The service is passed in here; the single-argument constructor builds one from the context.
     */
    public CustomThemeParser(Context context, CustomThemeService customThemeService) {
        this.context = context;
        this.customThemeService = customThemeService;
    }

    public CustomThemeParser(Context context) {
        this(context, new CustomThemeService(context));
    }

    /**
     * The action bar is themed even when viewWithBackground is null; only the background and the
     * view walk are skipped. The background comes from the shared singleton, so it was built with
     * the first context ever passed to CustomActivityBackground.
     */
    public void applyCustomThemeOnActivity(View viewWithBackground, Activity activity) {
        applyCustomThemeOnActionBar(activity);

        if (viewWithBackground != null) {
            viewWithBackground.setBackgroundDrawable(CustomActivityBackground.getInstance(activity).getBackground());
            applyCustomThemeOnView(viewWithBackground);
        }
    }

    /**
     * Branch order matters: Button and EditText are TextView subclasses, so they must be tested
     * before the plain TextView branch or they would only get text colors. A view matching no
     * branch, including null, is left unchanged.
     */
    public void applyCustomThemeOnView(View view) {
        if (view instanceof com.github.clans.fab.FloatingActionButton) {
            applyCustomThemeOnClansFloatingActionButton((com.github.clans.fab.FloatingActionButton) view);
        }

        else if (view instanceof android.support.design.widget.FloatingActionButton) {
            applyCustomThemeOnFloatingActionButton((android.support.design.widget.FloatingActionButton) view);
        }

        else if (view instanceof Button) {
            applyCustomThemeOnButton((Button) view);
        }

        else if (view instanceof ImageButton) {
            applyCustomThemeOnImageButton((ImageButton) view);
        }

        else if (view instanceof EditText) {
            applyCustomThemeOnEditText((EditText) view);
        }

        else if (view instanceof TextView) {
            // onPrimaryColor is checked first. Text drawn on the primary color becomes white, and
            // text tagged primaryColor takes the theme's primary color.
            if (isOnPrimaryColor(view)) {
                ((TextView) view).setTextColor(Color.WHITE);
            } else if (isPrimaryColor(view)) {
                ((TextView) view).setTextColor(this.customThemeService.getCustomTheme().getComponentsPrimaryColor());
            }
        }

        else if (view instanceof ViewGroup) {
            // Recursion point: the group's children come back through this method, so a whole
            // subtree is themed depth-first.
            applyCustomThemeOnViewGroup((ViewGroup)view);
        }

        // This is our own component.
        else if (view instanceof TTDateTimePicker) {
            TTDateTimePicker ttDateTimePicker = (TTDateTimePicker) view;
            applyCustomThemeOnButton(ttDateTimePicker.getDatePickerButton());
            applyCustomThemeOnButton(ttDateTimePicker.getTimePickerButton());
        }
    }

    private void applyCustomThemeOnEditText(EditText editText) {
        // Only disabled fields tagged parentBackground are changed, and the parent cast requires
        // that such a field sits directly in a LinearLayout.
        if (!editText.isEnabled() && isParentBackground(editText)) {
            editText.setBackgroundDrawable(null);
            ((LinearLayout) editText.getParent()).setBackgroundDrawable(null);
        }
    }


    /**
     * Maps the theme's buttons-icons group to text colors: 1 is white, 2 is black and 3 is gray.
     * When requested, EditText targets also get a matching translucent hint color. Any other group
     * value leaves the colors as they were.
     */
    public void applyTextColorByButtonsGroup(TextView view, boolean setHintTextColorIfTargetIsEditText) {
        switch (customThemeService.getCustomTheme().getButtonsIconsGroup()) {
            case 1:
                view.setTextColor(ContextCompat.getColor(context, R.color.white_1));
                if (setHintTextColorIfTargetIsEditText && view instanceof EditText) {
                    ((EditText) view).setHintTextColor(ContextCompat.getColor(context, R.color.transparent_white));
                }
                break;
            case 2:
                view.setTextColor(ContextCompat.getColor(context, R.color.black_1));
                if (setHintTextColorIfTargetIsEditText && view instanceof EditText) {
                    ((EditText) view).setHintTextColor(ContextCompat.getColor(context, R.color.transparent_black));
                }
                break;
            case 3:
                view.setTextColor(ContextCompat.getColor(context, R.color.gray_1));
                if (setHintTextColorIfTargetIsEditText && view instanceof EditText) {
                    ((EditText) view).setHintTextColor(ContextCompat.getColor(context, R.color.transparent_gray));
                }
                break;
        }
    }

    /**
     * Same group mapping as applyTextColorByButtonsGroup, setting only the text color, for
     * buttons.
     */
    public void setButtonTextColorForUMovTheme20AsButtonsIconsGroup(Button button) {
        switch (customThemeService.getCustomTheme().getButtonsIconsGroup()) {
            case 1:
                button.setTextColor(ContextCompat.getColor(context, R.color.white_1));
                break;
            case 2:
                button.setTextColor(ContextCompat.getColor(context, R.color.black_1));
                break;
            case 3:
                button.setTextColor(ContextCompat.getColor(context, R.color.gray_1));
                break;
        }
    }

    private void applyCustomThemeOnClansFloatingActionButton(com.github.clans.fab.FloatingActionButton floatingActionButton) {
        // Normal and pressed states get the same primary color, so pressing shows no color change.
        floatingActionButton.setColorNormal(customThemeService.getCustomTheme().getComponentsPrimaryColor());
        floatingActionButton.setColorPressed(customThemeService.getCustomTheme().getComponentsPrimaryColor());
    }

    private void applyCustomThemeOnFloatingActionButton(android.support.design.widget.FloatingActionButton floatingActionButton) {
        // The tint list is rebuilt from the primary color on each call, and invalidate requests a
        // redraw with it.
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(customThemeService.getCustomTheme().getComponentsPrimaryColor()));
        floatingActionButton.invalidate();
    }

    private void applyCustomThemeOnButton(Button button) {
        // noCustomTheme blocks only the background changes below; the
        // mustPaintTextColorAsButtonsIconsGroup text color is still applied.
        boolean tagAttributeNoCustomTheme = this.isNoCustomTheme(button);
        if (isMustPaintTextColorAsButtonsIconsGroup(button)) {
            setButtonTextColorForUMovTheme20AsButtonsIconsGroup(button);
        }
        // Cases run from most to least specific. A disabled button tagged parentBackground has its
        // own and its LinearLayout parent's backgrounds cleared. A disabled button without that
        // tag has only its own cleared. An enabled button gets the theme's selector drawable.
        if (!tagAttributeNoCustomTheme && !button.isEnabled() && isParentBackground(button)) {
            button.setBackgroundDrawable(null);

            ((LinearLayout)button.getParent()).setBackgroundDrawable(null);
        } else if (!tagAttributeNoCustomTheme && !button.isEnabled()) {
            button.setBackgroundDrawable(null);
        } else if (!tagAttributeNoCustomTheme) {
            button.setBackgroundDrawable(new ButtonBackgroundSelectorUMovTheme20(customThemeService.getCustomTheme()));
        }
    }

    private void applyCustomThemeOnImageButton(ImageButton imageButton) {
        // A new selector drawable is created for each button, not shared between views.
        if (!isNoCustomTheme(imageButton)) {
            imageButton.setBackgroundDrawable(new ButtonBackgroundSelectorUMovTheme20(customThemeService.getCustomTheme()));
        }
    }

    /**
     * Parses a tag like image=ic_ok|alignment=left|onlyImage=true into {alignment=left,
     * onlyImage=true}, skipping the leading image part. Tags not starting with image=, or with no
     * pipe, give an empty map. Each later part must contain '=', since attribute[1] is read
     * unconditionally.
     */
    private HashMap<String, String> getTagAttributesAndValues(View view) {
        HashMap<String,String> attributesAndValues =  new HashMap<>();

        if (this.hasImageTag(view)) {
            String imageTag = (String) view.getTag();
            // The first part is the image, the others are attribute=value pairs.
            String[] tagAttributes = TextUtils.split(imageTag, "\\|");

            if (tagAttributes.length > 1) {
                for (int i=1; i<tagAttributes.length; i++ ) {
                    String[] attribute = TextUtils.split(tagAttributes[i], "\\=");

                    // A repeated key keeps its last value.
                    attributesAndValues.put(attribute[0], attribute[1]);
                }
            }
        }

        return attributesAndValues;
    }

    /**
     * True only when the key exists with exactly the given value, compared case-sensitively.
     */
    private boolean verifyTagAttribute(View view, String attribute, String value) {
        HashMap<String, String> attributesAndValues = getTagAttributesAndValues(view);

        if (!attributesAndValues.isEmpty() && attributesAndValues.containsKey(attribute)) {
            String gotValue = attributesAndValues.get(attribute);
            return gotValue.equals(value);
        }
        return false;
    }

    private boolean hasImageTag(View childViewOfListOrViewGroup) {
        // Non-String tags, including null, give false.
        return childViewOfListOrViewGroup.getTag() instanceof String ? ((String) childViewOfListOrViewGroup.getTag()).startsWith("image=") : false;
    }

    private boolean containsOthersTagAttributes(String imageTag) {
        return imageTag.contains("|");
    }

    /**
     * For image=ic_ok|alignment=left, indexOf('=') is 5 and the name is the text up to the first
     * pipe, "ic_ok". Without a pipe, the rest of the tag is taken. The first '=' must belong to
     * the image= prefix.
     */
    private String getImageNameFromImageTag(String imageTag) {
        String imageName;
        if (this.containsOthersTagAttributes(imageTag)) {
            imageName = imageTag.substring(imageTag.indexOf('=') + 1, imageTag.indexOf("|"));
        } else {
            imageName = imageTag.substring(imageTag.indexOf('=') + 1 );
        }

        return imageName;
    }

    private boolean isMustPaintTextColorAsButtonsIconsGroup(View view) {
        return this.containsTagAttribbute(view,"mustPaintTextColorAsButtonsIconsGroup");
    }


    /**
     * Each is* helper below is a plain substring test of the whole tag through
     * containsTagAttribbute, with no key=value parsing.
     */
    private boolean isHeader(View view) {
        return this.containsTagAttribbute(view, "header");
    }

    private boolean isFooter(View view) {
        return this.containsTagAttribbute(view, "footer");
    }

    private boolean isListHeader(View view) {
        return this.containsTagAttribbute(view, "listHeader");
    }

    private boolean isSeparator(View view) {
        return this.containsTagAttribbute(view, "separator");
    }

    private boolean isPrimaryColor(View view) {
        return this.containsTagAttribbute(view, "primaryColor");
    }

    private boolean isOnPrimaryColor(View view) {
        return this.containsTagAttribbute(view, "onPrimaryColor");
    }


    private boolean isNoCustomTheme(View view) {
        return this.containsTagAttribbute(view, "noCustomTheme");
    }


    private boolean isParentBackground(View view) {
        return this.containsTagAttribbute(view, "parentBackground");
    }

    private boolean isMenuNavigationDrawerWithMenu(View view) {
        return this.containsTagAttribbute(view, "menuNavigationDrawerWithMenu");
    }

    private boolean isMenuNavigationDrawerWithData(View view) {
        return this.containsTagAttribbute(view, "menuNavigationDrawerWithData");
    }

    /**
     * Matches anywhere in the tag, so a marker counts even inside an image tag's pair or as a
     * value. Null and non-String tags give false.
     */
    private boolean containsTagAttribbute(View view, String tagAttribute) {
        return view.getTag() != null && (view.getTag() instanceof String) ? ((String) view.getTag()).contains(tagAttribute) : false;
    }

    public void applyCustomThemeOnViewGroup(ViewGroup viewGroup) {
        if (this.isPrimaryColor(viewGroup)) {
            viewGroup.setBackgroundColor(this.customThemeService.getCustomTheme().getComponentsPrimaryColor());
        }

        // Apply to children views.
        for (int i=0; i<viewGroup.getChildCount(); i++ ) {
            View view = viewGroup.getChildAt(i);
            this.applyCustomThemeOnView(view);
        }

        if (viewGroup instanceof ListView){
            ListView listView = (ListView) viewGroup;

            if (isMenuNavigationDrawerWithMenu(listView)) {
                // It is a list out activity.
                listView.setBackgroundColor(ContextCompat.getColor(context, R.color.white_1));
                listView.setCacheColorHint(ContextCompat.getColor(context, R.color.white_1));
            } else if (isMenuNavigationDrawerWithData(listView)) {
                // Padding values are in pixels, not density-independent units.
                listView.setPadding(15, 0, 15, 0);
                listView.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_6));
                listView.setDivider(new ColorDrawable(ContextCompat.getColor(context, R.color.gray_3)));
                listView.setCacheColorHint(ContextCompat.getColor(context, R.color.gray_6));
            } else {
                listView.setDivider(ContextCompat.getDrawable(context, R.drawable.list_view_divider_gray_2));
                listView.setCacheColorHint(ContextCompat.getColor(context, R.color.white_1));
            }

            // Set after setDivider because setDivider resets the height from the drawable; this
            // keeps every branch at one pixel.
            listView.setDividerHeight(1);
        }
    }

    private void applyCustomThemeOnActionBar(Activity activity) {
        // Activities that are not AppCompatActivity get no action bar theming.
        if (activity instanceof AppCompatActivity) {
            android.support.v7.app.ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

            actionBar.hide();
            actionBar.show();

            // The photo-editing activities keep a fixed gray bar instead of the theme color.
            if (activity instanceof ActivityEditPhotoView || activity instanceof ActivityDrawEditPhoto) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this.context, R.color.gray_edit_photo_primary)));
            } else {

                CustomTheme customTheme = customThemeService.getCustomTheme();
                actionBar.setBackgroundDrawable(new ColorDrawable(customTheme.getComponentsPrimaryColor()));
                // getCustomView can be null; a null view matches no branch in
                // applyCustomThemeOnView, so nothing happens.
                this.applyCustomThemeOnView(actionBar.getCustomView());
            }
        }
    }
}
