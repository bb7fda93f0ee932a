/*
 * Draws a gauge-style progress display: a background arc, with a second arc drawn over it whose
 * sweep is progress times 270 degrees. Colors come from the Type attribute (white for QUIZ, accent
 * and grey for TOEIC), and stroke widths come from dimension resources. onMeasure computes the
 * rectangle that onDraw uses, so drawing depends on a prior measure pass.
 */
package com.garrino.toeicworld.ui.view.quiz

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.garrino.toeicworld.R

class ArcProgressView : View {

    /**
     * Set in onMeasure and read in onDraw; layout always measures a view before drawing it.
     */
    private lateinit var areaDraw: RectF

    /**
     * Fraction of the arc to fill; 1 sweeps the full 270 degrees.
     */
    private var progress = 0f

    private val paint = Paint()

    private var type = Type.QUIZ
    @ColorInt
    private var progressColor: Int = 0

    @ColorInt
    private var pathColor: Int = 0

    private var pathNoProgressWidth = 0

    private var pathProgressWidth = 0

    enum class Type {
        QUIZ,
        TOEIC
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // Load the styled attributes and set their properties
        val attributes = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.ArcProgress,
                0, 0)

        try {

            // Attribute index 0 selects the Type by ordinal: 0 is QUIZ and 1 is TOEIC.
            type = Type.values()[attributes.getInt(0, 0)]
        } finally {
            attributes.recycle()
        }

        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.textAlign = Paint.Align.CENTER
        paint.strokeCap = Paint.Cap.ROUND

        progressColor = when (type) {
            Type.QUIZ -> Color.WHITE
            Type.TOEIC -> ContextCompat.getColor(context, R.color.colorAccent)
        }

        pathColor = when (type) {
            Type.QUIZ -> Color.WHITE
            Type.TOEIC -> ContextCompat.getColor(context, R.color.bluey_grey)
        }

        this.pathNoProgressWidth = context.resources.getDimensionPixelSize(R.dimen.subprogress_width)
        this.pathProgressWidth = context.resources.getDimensionPixelSize(R.dimen.progress_width)

    }

    fun setProgress(progress: Float) {
        this.progress = progress
        this.invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Half the wider stroke, because strokes are centred on the rectangle edge. E.g. widths 4
        // and 10 give an inset of 5 px horizontally and 10 px vertically.
        val minStrokeWidth = Math.max(pathNoProgressWidth, pathProgressWidth) / 2
        // calcul area draw
        this.areaDraw = buildBaseBound(this, measuredWidth, measuredHeight).apply {
            inset(minStrokeWidth.toFloat(), (minStrokeWidth * 2).toFloat())
        }
    }

    override fun onDraw(canvas: Canvas) {
        //path bar of progress bar
        paint.color = pathColor
        paint.shader = null
        paint.strokeWidth = pathNoProgressWidth.toFloat()
        // Background arc. Android measures angles clockwise from 3 o'clock, so starting at 135 and
        // sweeping 270 leaves the gap at the bottom.
        canvas.drawArc(areaDraw, START_ANGLE.toFloat(), END_ANGLE.toFloat(), false, paint)
        //progress bar
        paint.color = progressColor
        paint.strokeWidth = pathProgressWidth.toFloat()
        // Foreground sweep; e.g. progress 0.5 sweeps 135 degrees and ends straight up, at 270.
        canvas.drawArc(areaDraw, START_ANGLE.toFloat(), END_ANGLE * progress, false, paint)
    }

    //////////////////////////////////////
    ////////////// Helpers ///////////////
    //////////////////////////////////////
    private fun buildBaseBound(baseView: View, widthView: Int, heightView: Int): RectF {
        return RectF(baseView.paddingLeft.toFloat(),
                baseView.paddingTop.toFloat(),
                widthView - baseView.paddingRight.toFloat(),
                heightView - baseView.paddingBottom.toFloat())
    }
}

/**
 * Sweep of the full arc in degrees; drawArc takes a sweep, not an end angle.
 */
private const val END_ANGLE = 270

private const val START_ANGLE = 135
