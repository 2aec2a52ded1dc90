/*
 * Holds index constants for positions in a companion int array of attribute ids, so values read in
 * that array's order can be fetched by position.
 */
package uz.shift.colorpicker;

public final class ColorPickerIds {

    public static final class LineColorPickerStyleable {

        /**
         * Each index constant picks the matching position in the LineColorPicker array below, for
         * example index 2 selects its third entry.
         */
        public static final int LineColorPicker_colors = 0x00000000;

        public static final int LineColorPicker_orientation = 0x00000001;

        public static final int LineColorPicker_selectedColorIndex = 0x00000002;

        public LineColorPickerStyleable() {
        }

        // Attribute resource ids for colors, orientation and selectedColorIndex
        public static final int[] LineColorPicker = new int[] {
            2130968734,
            2130969079,
            2130969138
        };

    }

}
