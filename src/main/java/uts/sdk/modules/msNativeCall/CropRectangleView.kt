/*
 * Draws a red outlined box that can be dragged inside the view while its size stays fixed. A press
 * inside the box starts the drag, each move places the box under the finger, and a release ends
 * it.
 */
package uts.sdk.modules.msNativeCall

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class CropRectangleView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Starts at 300 by 200 pixels; outside code can only read it, and the touch handler changes it
     * in place.
     */
    public var cropRect: Rect = Rect(100, 100, 400, 300)
        private set

    private val paint = Paint().apply {
        color = android.graphics.Color.RED
        style = Paint.Style.STROKE
        strokeWidth = 5f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(cropRect, paint)
    }

    private var isDragging = false
    private var dX = 0f
    private var dY = 0f

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (cropRect.contains(event.x.toInt(), event.y.toInt())) {
                    isDragging = true
                    dX = event.x - cropRect.left
                    dY = event.y - cropRect.top
                    // Returning true claims the gesture, so later move events reach this view; a
                    // press outside the box goes to default handling.
                    return true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (isDragging) {
                    // The box moves whole: its corner stops where its far side meets the border.
                    val left = (event.x - dX).toInt().coerceAtMost(width - cropRect.width()).coerceAtLeast(0)
                    val top = (event.y - dY).toInt().coerceAtMost(height - cropRect.height()).coerceAtLeast(0)
                    val right = left + cropRect.width()
                    val bottom = top + cropRect.height()
                    // 限制在屏幕内
                    val safeLeft = left.coerceAtLeast(0)
                    val safeTop = top.coerceAtLeast(0)
                    val safeRight = right.coerceAtMost(width)
                    val safeBottom = bottom.coerceAtMost(height)
                    cropRect.set(safeLeft, safeTop, safeRight, safeBottom)
                    invalidate()
                    return true
                }
            }
            MotionEvent.ACTION_UP -> isDragging = false
        }
        return super.onTouchEvent(event)
    }
}
