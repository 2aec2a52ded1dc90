/*
 * Draws its colours as equal cells along the view's length and redraws when a release picks a
 * cell. The colour array, orientation and selected index are the state shared by measuring,
 * drawing and touch handling. A release maps its position to a cell, stores that index,
 * invalidates the view and passes the cell's colour to the listener.
 */
package uz.shift.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A line of colour cells; a tap selects the cell under it and tells the listener its colour.
 * The colours, orientation and selected index come from the XML attributes that ColorPickerIds
 * indexes, else from the defaults below.
 */
public class LineColorPicker extends View {

    /**
     * Every orientation check compares against HORIZONTAL, so any other value read from XML lays
     * the cells out vertically.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private static final int[] DEFAULT_COLORS = {Color.BLACK, Color.WHITE, Color.RED,
            Color.rgb(255, 152, 0), Color.YELLOW, Color.GREEN, Color.BLUE, Color.rgb(156, 39, 176)};

    /**
     * Points at the shared default array until XML supplies a non-empty one, so there is always at
     * least one cell.
     */
    private int[] colors = DEFAULT_COLORS;
    private int orientation = HORIZONTAL;
    /**
     * Kept within 0..colors.length-1 by the constructor check and by the clamp in onTouchEvent.
     */
    private int selectedColorIndex = 0;
    private OnColorChangedListener onColorChangedListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineColorPicker(Context context) {
        this(context, null);
    }

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ColorPickerIds.LineColorPickerStyleable.LineColorPicker);
            try {
                int colorsId = a.getResourceId(ColorPickerIds.LineColorPickerStyleable.LineColorPicker_colors, 0);
                // An id of 0 means the colours attribute is absent, and the defaults stay.
                if (colorsId != 0) {
                    int[] fromXml = getResources().getIntArray(colorsId);
                    // An empty array would leave no cells, so the defaults are kept instead.
                    if (fromXml.length > 0) {
                        colors = fromXml;
                    }
                }
                orientation = a.getInt(ColorPickerIds.LineColorPickerStyleable.LineColorPicker_orientation, HORIZONTAL);
                selectedColorIndex = a.getInt(ColorPickerIds.LineColorPickerStyleable.LineColorPicker_selectedColorIndex, 0);
            } finally {
                // Recycled in finally, so the TypedArray is returned to the framework even if a
                // read throws.
                a.recycle();
            }
        }
        // Runs after the XML is read; for example, index 9 with eight colours falls back to 0.
        if (selectedColorIndex < 0 || selectedColorIndex >= colors.length) {
            selectedColorIndex = 0;
        }
        setClickable(true);
    }

    public void setOnColorChangedListener(OnColorChangedListener l) {
        onColorChangedListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cross-axis size is 40 dp in pixels; at density 2.0 that gives 80 px.
        int cell = (int) (40 * getResources().getDisplayMetrics().density);
        int w = orientation == HORIZONTAL ? getSuggestedMinimumWidth() : cell;
        int h = orientation == HORIZONTAL ? cell : getSuggestedMinimumHeight();
        // resolveSize takes the spec's size for EXACTLY, the smaller of the two for AT_MOST, and
        // the wanted size for UNSPECIFIED.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float length = orientation == HORIZONTAL ? getWidth() : getHeight();
        // The step is a float so the cells tile the whole length; a width of 400 with eight
        // colours gives 50 per cell.
        float step = length / colors.length;
        // The selected cell is drawn at full thickness, the others a quarter thinner.
        float thickness = orientation == HORIZONTAL ? getHeight() : getWidth();
        // With a thickness of 80, the inset is 10, so unselected cells span 10 to 70.
        float inset = thickness / 8f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            float start = i * step;
            float in = i == selectedColorIndex ? 0 : inset;
            if (orientation == HORIZONTAL) {
                canvas.drawRect(start, in, start + step, thickness - in, paint);
            } else {
                canvas.drawRect(in, start, thickness - in, start + step, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The view returns true for every event, so it keeps receiving the gesture through to the
        // release, and only the release selects.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float position = orientation == HORIZONTAL ? event.getX() : event.getY();
            float length = orientation == HORIZONTAL ? getWidth() : getHeight();
            // A zero length, before layout, would divide by zero below.
            if (length > 0) {
                // For example, x = 130 on a width of 400 with eight colours gives 1040 / 400 =
                // 2.6, which becomes cell 2.
                int index = (int) (position * colors.length / length);
                // Releases outside the view are clamped: x = -60 gives -1, which becomes 0, and x
                // = 400 gives 8, which becomes 7.
                index = Math.max(0, Math.min(colors.length - 1, index));
                selectedColorIndex = index;
                invalidate();
                // Called on every release, even when the same cell is chosen again.
                if (onColorChangedListener != null) {
                    onColorChangedListener.onColorChanged(colors[index]);
                }
            }
            // Runs on every release, including when the length is 0, so click listeners still
            // fire.
            performClick();
        }
        return true;
    }
}
