/*
 * Draws in onDraw a light gray full ring as the track, then a black round-capped arc on top whose
 * sweep is progress percent of 360 degrees. Setting progress or the colour invalidates the view,
 * so it redraws with the new value.
 */
package com.garrino.toeicworld.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorInt

/**
 * A ring filled clockwise from the top in proportion to progress, from 0 to 100, over a faint full
 * track.
 */
class CircularProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * 3 dp in pixels, for example 9 px at density 3; both paints share this width.
     */
    private val strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics)

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CircularProgressView.strokeWidth
        color = Color.LTGRAY
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CircularProgressView.strokeWidth
        strokeCap = Paint.Cap.ROUND
        color = Color.BLACK
    }

    private val oval = RectF()

    /**
     * Percentage shown by the ring, taken as Int or Float and kept within 0..100.
     */
    var progress: Number = 0f
        set(value) {
            // Int and Float both end up as a Float here, clamped: 150 becomes 100 and -5 becomes
            // 0.
            field = value.toFloat().coerceIn(0f, 100f)
            invalidate()
        }

    fun setProgress(progress: Int) {
        this.progress = progress
    }

    fun setProgressColor(@ColorInt color: Int) {
        progressPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A stroke is centred on the oval's edge, so the oval is inset by half the stroke to keep
        // the whole ring inside the padding.
        val half = strokeWidth / 2
        oval.set(paddingLeft + half, paddingTop + half, width - paddingRight - half, height - paddingBottom - half)
        canvas.drawArc(oval, 0f, 360f, false, trackPaint)
        // -90 starts the arc at the top; progress 25 gives a sweep of 90 degrees, ending at the
        // right.
        canvas.drawArc(oval, -90f, 360f * progress.toFloat() / 100f, false, progressPaint)
    }
}
