/*
 * Strokes a 6-pixel, anti-aliased, opaque white arc of 120 degrees starting at 0 degrees, inside a
 * 200 by 200 box inset 6 pixels from the view's top-left corner, with all of it fixed in the
 * constructor.
 */
package com.solvilio.dataman.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Draws a white arc with a fixed sweep angle
 **/

class CircleView extends View {
    private final Paint paint;
    private final RectF bounds;
    private float sweepAngle;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(0xffffffff);

        bounds = new RectF(6, 6, 206, 206);
        sweepAngle = 120;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // useCenter false draws only the curved stroke, not a wedge to the centre.
        canvas.drawArc(bounds, 0, sweepAngle, false, paint);
    } // method onDraw
} // class CircleView
