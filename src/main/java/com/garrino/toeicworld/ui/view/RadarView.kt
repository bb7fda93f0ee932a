/*
 * Draws a radar chart centered in the view: concentric polygon rings, spokes, one filled region
 * per data series, axis labels and popup value badges. onSizeChanged sets the radius and center.
 * onDraw moves the canvas origin to the center and calls the draw helpers in a fixed order.
 * drawRegion and drawText write center-relative coordinates back into Data.Value and Property
 * objects. The tap listener compares touch positions against those coordinates, toggles their
 * isActive flags and redraws. Nothing is drawn until data holds at least one series.
 */
package com.garrino.toeicworld.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import com.garrino.toeicworld.R
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 默认点数
 */
private const val DEFAULT_COUNT = 7
/**
 * 字体默认黑色
 */
private const val DEFAULT_TEXT_COLOR = Color.BLACK

/**
 * The spoke count is fixed at DEFAULT_COUNT, and angle is derived from it once at construction.
 * Every spoke, ring and label therefore uses a step of 2π/7 radians.
 */
class RadarView : View {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Stays 0 until the first onSizeChanged, so shapes drawn before layout collapse onto the
     * center.
     */
    private var radius = 0f

    /**
     * 雷达图中点的个数
    */
    private var count = DEFAULT_COUNT

    /**
     * 文本画笔
     */
    private var textPaint = Paint().apply {
        //设置抗锯齿
        isAntiAlias = true
        //设置字体大小
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            14f,
            resources.displayMetrics
        )
        //设置文本颜色
        color = DEFAULT_TEXT_COLOR
        //设置画笔样式
        style = Paint.Style.FILL
    }

    /**
     * 背景线画笔
     */
    private var linePaint = Paint().apply {
        //设置抗锯齿
        isAntiAlias = true
        //设置画笔颜色
        color = ContextCompat.getColor(context,R.color.radar_chart_line)
        //设置画笔宽度
        strokeWidth = 3f
        //设置画笔样式
        style = Paint.Style.STROKE
    }

    /**
     * 数据区域画笔
     */
    private var regionPaint = Paint().apply {
        //设置抗锯齿
        isAntiAlias = true
        //设置画笔的样式
        style = Paint.Style.FILL
    }

    /**
     * 数值画笔
     */
    private var valueFillPaint = Paint().apply {
        //设置抗锯齿
        isAntiAlias = true
        //填充的样式
        style = Paint.Style.FILL
        //设置画笔颜色
        color = ContextCompat.getColor(context,R.color.radar_value)
    }
    /**
     * 数值圆画笔
     */
    private var valueCirclePaint = Paint().apply {
        //设置抗锯齿
        isAntiAlias = true
        strokeWidth = 3f
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context,R.color.radar_value)
    }

    /**
     * 数值文本画笔
     */
    private var valueTextPaint = Paint().apply {
        //设置抗锯齿
        isAntiAlias = true
        //居中对齐
        textAlign = Paint.Align.CENTER
        //设置字体大小
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            14f,
            resources.displayMetrics
        )
        //设置文本颜色
        color = DEFAULT_TEXT_COLOR
        //设置画笔样式
        style = Paint.Style.FILL
    }

    /**
     * 角度
     */
    private var angle = (Math.PI * 2 / count).toFloat()

    /**
     * Holds the view center in pixels. Drawing happens relative to it after the canvas translate,
     * and the tap listener adds it back to the stored relative coordinates.
     */
    private var centerPoint = Point()

    // 属性
    var property: MutableList<Property>? = null

    // 数据
    var data: MutableList<Data>? = null
        set(value) {
            // Only reassigning the list triggers a redraw. Mutating the existing list in place
            // does not.
            field = value
            invalidate()
        }

    /**
     * Number of concentric rings. drawPolygon divides the radius evenly by this value.
     */
    private var propertyLevel = 5

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // A 800x600 view gives 600 * 0.825 / 2 = 247.5. This leaves room outside the outer ring
        // for labels, which sit at 1.1 times the radius.
        radius = (Math.min(w, h) * 0.825 / 2).toFloat()
        centerPoint.x = w / 2
        centerPoint.y = h / 2
        // Requests a redraw so the new radius and center take effect.
        postInvalidate()
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // With wrap_content (AT_MOST) each side becomes 800 px. EXACTLY and UNSPECIFIED use the
        // size passed in.
        val defaultSize = 800
        setMeasuredDimension(
            if (widthMode == MeasureSpec.AT_MOST) defaultSize else widthSize,
            if (heightMode == MeasureSpec.AT_MOST) defaultSize else heightSize
        )
    }

    override fun onDraw(canvas: Canvas) {
        // After this, x grows right and y grows down from the center, and every helper below works
        // in these coordinates.
        canvas.translate(centerPoint.x.toFloat(), centerPoint.y.toFloat())
        data?.let {
            // A null or empty list skips everything, including the rings and labels.
            if (it.isNotEmpty()) {
                // 绘制多边形
                drawPolygon(canvas)
                // 绘制放射线
                drawLine(canvas)
                // 绘制区域数据
                drawRegion(canvas)
                // 绘制文本
                drawText(canvas)
                // Drawn last so the badges sit on top of regions and labels.
                drawValues(canvas)
            }
        }

    }

    /**
     * Every touch goes to the gesture detector, whose listener returns true to consume it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    /**
     * Created lazily, so the detector exists only after the first touch.
     */
    private val gestureDetector: GestureDetectorCompat by lazy {
        GestureDetectorCompat(context, MyGestureListener())
    }

    inner class MyGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true here lets the detector keep receiving the gesture, which it needs to
         * confirm single taps.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        /**
         * Touch coordinates are in view space while stored points are center-relative, so
         * centerPoint is added before measuring distance.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // Current touch point if a property point
            property?.forEach {
                val distance = sqrt(
                    ((e.x - (centerPoint.x + it.x)).toDouble()).pow(2.0)
                            + ((e.y - (centerPoint.y + it.y)).toDouble()).pow(2.0)
                ).toFloat()
                // A tap within 50 px of a label anchor deactivates every property whose text
                // differs and toggles the tapped one. Labels with identical text are not cleared.
                if (distance < 50) {
                    property!!.forEach { j ->
                        if (it.value != j.value) {
                            j.isActive = false
                        }
                    }
                    it.isActive = !it.isActive
                }
            }

            // Current touch point if a value point
            data?.forEach {
                // Each value point within 40 px is toggled. Points of a series that was never
                // drawn keep (0, 0), so they respond to taps near the center.
                it.getValues().forEach { i: Data.Value ->
                    val distance = sqrt(
                        ((e.x - (centerPoint.x + i.x)).toDouble()).pow(2.0) +
                                ((e.y - (centerPoint.y + i.y)).toDouble()).pow(2.0)
                    ).toFloat()
                    if (distance < 40) {
                        i.isActive = !i.isActive
                    }
                }
            }

            // Redraws so toggled labels and badges appear or disappear.
            postInvalidate()
            return true
        }
    }

    /**
     * Badges appear only for active points of active series that have exactly count values. Each
     * badge is a pentagon: its tip is 10 px above the point, and its 100 px wide body spans 30 to
     * 70 px above the point. A ring of radius 10 marks the point.
     */
    private fun drawValues(canvas: Canvas) {
        val path = Path()
        data!!.forEach { notch ->
            if (notch.isActive && notch.getValues().size == count) {
                notch.getValues().forEach {
                    if (it.isActive) {
                        path.apply {
                            reset()
                            moveTo(it.x, it.y - 10)
                            lineTo(it.x - 50, it.y - 30)
                            lineTo(it.x - 50, it.y - 70)
                            lineTo(it.x + 50, it.y - 70)
                            lineTo(it.x + 50, it.y - 30)
                            close()
                        }
                        canvas.drawPath(path, valueFillPaint)
                        canvas.drawCircle(it.x, it.y, 10f, valueCirclePaint)
                        // The fraction is shown as a truncated percentage, e.g. 0.756 becomes
                        // "75%". The baseline at y - 35 places the text inside the badge body.
                        canvas.drawText("${(it.value * 100).toInt()}%", it.x, it.y - 35, valueTextPaint)
                    }
                }
            }
        }
    }

    /**
     * After reset the current point is the origin, so each lineTo draws a spoke from the center.
     * Index 0 points straight up, and later indices step clockwise.
     */
    private fun drawLine(canvas: Canvas) {
        val path = Path()
        for (i in 0 until count) {
            path.reset()
            path.lineTo(
                (radius * sin((angle * i).toDouble())).toFloat(),
                (-radius * cos((angle * i).toDouble())).toFloat()
            )
            canvas.drawPath(path, linePaint)
        }

    }

    /**
     * Rings are drawn from outermost to innermost. With radius 200 and 5 levels, they fall at 200,
     * 160, 120, 80 and 40.
     */
    private fun drawPolygon(canvas: Canvas) {
        val path = Path()

        val startRadius = radius / propertyLevel
        for (level in propertyLevel downTo 1) {
            val eachRadius = level * startRadius
            path.reset()
            //遍历每个点
            for (i in 0 until count) {
                if (i == 0) {
                    // sin(0) and cos(0) put the first vertex at (0, -eachRadius), the top of the
                    // ring.
                    path.moveTo((eachRadius * sin(0.0)).toFloat(), (-eachRadius * cos(0.0)).toFloat())
                } else {
                    path.lineTo(
                        (eachRadius * sin((angle * i).toDouble())).toFloat(),
                        (-eachRadius * cos((angle * i).toDouble())).toFloat()
                    )
                }
            }
            //闭合图形
            path.close()
            canvas.drawPath(path, linePaint)
        }
    }

    /**
     * Labels sit at 1.1 times the radius along their spoke. The branch is chosen by the spoke
     * angle in degrees. With count 7 the angles are 0, 51.4, 102.9, 154.3, 205.7, 257.1 and 308.6,
     * so each falls in one of the branches.
     */
    private fun drawText(canvas: Canvas) {
        val metrics = textPaint.fontMetrics
        // 绘制属性值
        property?.forEachIndexed { i, it ->
            val angleInRadians = (angle * i).toDouble()
            val x = (radius * 1.1 * sin(angleInRadians)).toFloat()
            val y = (-radius * 1.1 * cos(angleInRadians)).toFloat()
            // The measured width is used to center, left-align or right-align the text against the
            // anchor.
            val valueLength = textPaint.measureText(it.value)
            val angleInDegree = Math.toDegrees(angleInRadians)
            when {
                // 正上方
                angleInDegree == 0.0 -> {
                    it.apply {
                        this.x = x
                        // The stored anchor is a tap target, separate from the text baseline used
                        // for drawing.
                        this.y = y - metrics.descent
                    }
                    canvas.drawText(
                        it.value,
                        (x - (valueLength * 0.5)).toFloat(),
                        y + metrics.descent,
                        textPaint
                    )

                }
                // 右上方
                angleInDegree in 1.0..90.0 -> {
                    it.apply {
                        // On the right side the text starts at x, so the tap anchor is moved to
                        // the middle of the text.
                        this.x = (x + (valueLength * 0.5)).toFloat()
                        this.y = y
                    }
                    canvas.drawText(
                        it.value,
                        x,
                        y + metrics.bottom,
                        textPaint
                    )
                }
                // 右下方
                angleInDegree in 91.0..179.0 -> {
                    it.apply {
                        this.x = (x + (valueLength * 0.5)).toFloat()
                        this.y = y - metrics.top / 2
                    }
                    canvas.drawText(
                        it.value,
                        x,
                        y - metrics.ascent,
                        textPaint
                    )
                }
                // 正下方
                angleInDegree == 180.0 -> {
                    it.apply {
                        this.x = x
                        this.y = y - metrics.top / 2
                    }
                    canvas.drawText(
                        it.value,
                        (x - (valueLength * 0.5)).toFloat(),
                        y - metrics.top,
                        textPaint
                    )
                }
                // 左下方
                angleInDegree in 181.0..269.0 -> {
                    it.apply {
                        this.x = (x - (valueLength * 0.5)).toFloat()
                        this.y = y - metrics.top / 2
                    }
                    canvas.drawText(
                        it.value,
                        x - valueLength,
                        y - metrics.ascent,
                        textPaint
                    )
                }
                // 左上方
                angleInDegree in 270.0..359.0 -> {
                    it.apply {
                        this.x = (x - (valueLength * 0.5)).toFloat()
                        this.y = y
                    }
                    canvas.drawText(
                        it.value,
                        x - valueLength,
                        y + metrics.bottom,
                        textPaint
                    )
                }
            }
            // The active property's subvalue is drawn at the canvas origin, which is the chart
            // center. It sits on a box spanning the font's top to bottom around baseline 0,
            // widened by a 5 px margin.
            if (it.isActive) {
                val halfLen = textPaint.measureText(it.subvalue) / 2
                val margin = 5
                canvas.drawRect(
                    -halfLen - margin,
                    metrics.top - margin,
                    halfLen + margin,
                    metrics.bottom + margin,
                    valueFillPaint
                )
                canvas.drawText(it.subvalue, 0f, 0f, valueTextPaint)
            }
        }
    }

    /**
     * Each vertex lies at value times radius along its spoke. For example, value 0.5 at index 0
     * with radius 200 gives (0, -100). Values from 0 to 1 reach from the center to the outer ring.
     * The coordinates are written back for drawValues and tap detection.
     */
    private fun drawRegion(canvas: Canvas) {
        val path = Path()
        data!!.forEach { notch ->
            path.reset()
            if (notch.isActive && notch.getValues().size == count) {
                notch.getValues().forEachIndexed { i, it ->
                    it.apply {
                        x = (radius * sin((angle * i).toDouble()) * it.value).toFloat()
                        y = (-radius * cos((angle * i).toDouble()) * it.value).toFloat()
                    }
                    if (i == 0) {
                        path.moveTo(it.x, it.y)
                    } else {
                        path.lineTo(it.x, it.y)
                    }
                }

            }
            path.close()
            // Each series paints with its own color. Later series in the list cover earlier ones
            // where they overlap.
            regionPaint.color = notch.color
            canvas.drawPath(path, regionPaint)
        }
    }

    /**
     * x and y are filled in by drawText, relative to the center, and stay 0 until the first draw.
     */
    class Property(val value: String, val subvalue: String) {
        // 是否激活
        var isActive = false
        var x = 0f
        var y = 0f
    }

    /**
     * Each float is wrapped in a Value in list order, so the value's index matches its spoke
     * index.
     */
    class Data(val name: String, val color: Int, data: MutableList<Float>) {
        // 是否激活
        var isActive = false
        private val values = ArrayList<Value>()

        init {
            data.forEach { i -> values.add(Value(i)) }
        }

        /**
         * Returns the backing list itself, so callers see the same Value objects whose coordinates
         * and flags drawing and taps update.
         */
        fun getValues() = values

        inner class Value(val value: Float) {
            // 是否激活
            var isActive = false
            /**
             * Set by drawRegion, relative to the center. It stays 0 for series that are not drawn.
             */
            var x = 0f
            var y = 0f
        }
    }
}
