/*
 * A finger-drawing view that draws black strokes into an offscreen RGB_565 bitmap and copies that
 * bitmap to the screen on each draw. onSizeChanged creates the bitmap and canvas, then clear()
 * fills them white and may write text at the top through MediaHistoricalService. Every touch
 * widens a bounding box, which getBitmap() crops to. Because of the !! dereferences, clear(),
 * touch drawing and getBitmap() need onSizeChanged to have run first.
 */
package com.cyvavik.umovandroid.view.draw

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View

import com.cyvavik.umovandroid.service.MediaHistoricalService

class DrawView(context: Context, private val textToDrawOnCanvas: String) : View(context) {
    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null
    private var paint: Paint? = null

    /**
     * Bounding box of all touched points, with -1 meaning no touch yet since the last clear.
     */
    private var firstXPixel = -1
    private var firstYPixel = -1
    private var lastXPixel = -1
    private var lastYPixel = -1
    /**
     * Strokes are allowed only below this y; it stays -1 when there is no text.
     */
    private var lastYDrawnByText = -1f

    init {
        createAndConfigurePaint()
    }

    private fun clearXAndYPoints() {
        firstXPixel = -1
        firstYPixel = -1
        lastXPixel = -1
        lastYPixel = -1
    }

    /**
     * With text, the crop is the whole bitmap. Otherwise the box is padded by 1 before and 2
     * after, then clamped. Example: touches spanning x 50..120 on a 300-wide bitmap give a crop
     * starting at 49 with width 73. With no touches, it gives a 1x1 crop at the origin.
     */
    private fun trimCanvas(): Bitmap {
        if (!TextUtils.isEmpty(textToDrawOnCanvas)) {
            firstXPixel = 0
            firstYPixel = 0
            lastXPixel = bitmap!!.width
            lastYPixel = bitmap!!.height
        }

        if (firstXPixel < 0) firstXPixel = 0
        if (firstYPixel < 0) firstYPixel = 0

        if (firstXPixel > 0) firstXPixel -= 1
        if (firstYPixel > 0) firstYPixel -= 1

        if (lastXPixel + 2 > bitmap!!.width) {
            lastXPixel = bitmap!!.width
        } else {
            lastXPixel += 2
        }

        if (lastYPixel + 2 > bitmap!!.height) {
            lastYPixel = bitmap!!.height
        } else {
            lastYPixel += 2
        }

        return Bitmap.createBitmap(bitmap!!, firstXPixel, firstYPixel, lastXPixel - firstXPixel, lastYPixel - firstYPixel)
    }

    fun getBitmap(): Bitmap = trimCanvas()

    private fun createAndConfigurePaint() {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint!!.strokeWidth = 10.0F
        paint!!.textSize = 30F
        paint!!.strokeCap = Paint.Cap.ROUND
        paint!!.strokeJoin = Paint.Join.ROUND
        paint!!.style = Paint.Style.STROKE
    }

    fun clear() {
        clearXAndYPoints()
        // -0x1 has every bit set, which is opaque white, so drawPaint wipes the whole bitmap.
        paint!!.color = -0x1

        canvas!!.drawPaint(paint!!)

        drawTextOnCanvas()
    }

    private fun drawTextOnCanvas() {
        if (!TextUtils.isEmpty(textToDrawOnCanvas)) {
            val service = MediaHistoricalService(context)
            val lastYDrawn = service.writeTextOverCanvas(textToDrawOnCanvas, canvas!!, Color.BLACK, false)
            // The returned y is shifted down by 30. Text ending at y 100 sets the limit to 130, so
            // points need y above 140.
            lastYDrawnByText = (lastYDrawn + 30).toFloat()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
        canvas = Canvas(bitmap!!)
        clear()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawBitmap(bitmap!!, 0f, 0f, paint!!)
        // Invalidating inside onDraw schedules another draw, so new strokes show without an
        // explicit redraw call.
        invalidate()
    }

    private var lastX = -2.0f
    private var lastY = -2.0f

    private fun setFirstXandYPixels(x: Float, y: Float) {
        if (firstXPixel == -1 || firstXPixel > x) {
            firstXPixel = x.toInt()
        }

        if (firstYPixel == -1 || firstYPixel > y) {
            firstYPixel = y.toInt()
        }
    }

    private fun setLastXandYPixels(x: Float, y: Float) {
        if (lastXPixel == -1 || lastXPixel < x) {
            lastXPixel = x.toInt()
        }

        if (lastYPixel == -1 || lastYPixel < y) {
            lastYPixel = y.toInt()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val x = event.x
        val y = event.y

        // The box grows on every event, including points that are skipped because they lie over
        // the text.
        setFirstXandYPixels(x, y)
        setLastXandYPixels(x, y)

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            // A -1 marker makes the next point a dot instead of a line joined to the previous
            // stroke.
            lastX = -1f
            lastY = -1f
        }

        if (action == MotionEvent.ACTION_MOVE) {
            val size = event.historySize
            // Historical samples batched into one MOVE event are drawn in order, so fast strokes
            // stay continuous.
            for (i in 0 until size) {
                drawPoint(event.getHistoricalX(i), event.getHistoricalY(i))
            }
            drawPoint(x, y)
        }

        return true
    }

    private fun drawIsNotOverTheText(y: Float): Boolean {
        return y - 10 > lastYDrawnByText
    }

    private fun drawPoint(x: Float, y: Float) {
        if (drawIsNotOverTheText(y)) {
            paint!!.color = Color.BLACK

            if (lastX != -1f && lastY != -1f) {
                canvas!!.drawLine(lastX, lastY, x, y, paint!!)
            } else {
                canvas!!.drawPoint(x, y, paint!!)
            }
        }

        // The position is recorded even when the point is not drawn, so the next visible segment
        // starts from it.
        lastX = x
        lastY = y
    }
}
