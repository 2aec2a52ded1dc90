/*
 * Re-exports the view ids of com.cyvavik.twi.R as constants of this package, so code here can use
 * them without importing that R class.
 */
package com.cyvavik.umovandroid;

import com.cyvavik.twi.R;

/**
 * Resource ids read by the Kotlin screens, grouped by kind.
 */
public class ResourceIds {

    /**
     * Each field copies the R.id value of the same name, so adding a view id means adding a field
     * whose name matches it.
     */
    public static class ViewIds {
        public static final int colorPicker = R.id.colorPicker;
        public static final int dashMediumType = R.id.dashMediumType;
        public static final int dashThickType = R.id.dashThickType;
        public static final int dashThinType = R.id.dashThinType;
        public static final int dashType = R.id.dashType;
        public static final int dashViewTypeMenu = R.id.dashViewTypeMenu;
        public static final int photoViewForEdit = R.id.photoViewForEdit;
        public static final int signaturePad = R.id.signaturePad;
        public static final int signaturePadDrawEditPhoto = R.id.signaturePadDrawEditPhoto;
        public static final int textOnExpressionValue = R.id.textOnExpressionValue;
    }
}
