package uz.shift.colorpicker;

/**
 * Told the colour a LineColorPicker tap selected.
 */
public interface OnColorChangedListener {

    void onColorChanged(int c);
}
