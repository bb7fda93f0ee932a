/*
 * Draws a fill-in-the-blank answer slot: a rounded rectangle border around a response text, plus
 * an error text used to show a rejected answer. Callers drive it through three entry points:
 * updateState(Boolean) toggles a clicked highlight, updateState(text, valid) records the user's
 * answer and its verdict, and displayError supplies the correct answer. Each of these only stores
 * state and invalidates. onDraw then picks the border and text colors from isSelected, isClicked,
 * state and responseValid, and also rewrites the child TextViews to match.
 */
package com.garrino.toeicworld.ui.view.quiz

import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.garrino.toeicworld.R

class AnswerMissingText(context: Context, text: String) : LinearLayout(context) {

    /**
     * Verdict on the user's answer; it stays ANSWER_NONE until updateState(text, valid) or
     * displayError sets it.
     */
    enum class AnswerState {
        ANSWER_NONE,
        ANSWER_SELECTED_RIGHT,
        ANSWER_SELECTED_WRONG
    }

    private var isClicked: Boolean = false
    private var state: AnswerState = AnswerState.ANSWER_NONE
    /**
     * Correct answer supplied by displayError; while it is empty, onDraw never shows a verdict
     * color.
     */
    private var responseValid: String = ""
    /**
     * Last text passed to setText; it is shown struck through in the error view when the answer is
     * wrong.
     */
    private var responseUser : String = ""

    private val paintBorder = Paint()
    private val stroke: Int

    init {
        // The constructor text is kept only as the view tag; the response view starts with the
        // hint string instead.
        tag = text
        LayoutInflater.from(context).inflate(R.layout.view_answer_missing_text, this, true)
        gravity = Gravity.CENTER
        paintBorder.style = Paint.Style.STROKE
        paintBorder.isAntiAlias = true
        // Corner radius of 2dp converted to pixels, e.g. 6 px at density 3.
        val rounded = 2 * resources.displayMetrics.density
        paintBorder.pathEffect = CornerPathEffect(rounded)
        stroke = context.resources.getDimensionPixelSize(R.dimen.stroke_missing_text)
        paintBorder.color = ContextCompat.getColor(context, R.color.question_placeholder)
        paintBorder.strokeWidth = stroke.toFloat()
        // ViewGroups skip onDraw by default; without this call the border would never be drawn.
        setWillNotDraw(false)
        findViewById<TextView>(R.id.response).text = resources.getString(R.string.hint_missing_text)
        findViewById<TextView>(R.id.response).setTextColor(ContextCompat.getColor(context, R.color.question_placeholder))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val colorPaint: Int
        val colorText: Int
        // The graded colors need both isSelected and a non-empty responseValid; otherwise only the
        // clicked or selected highlight applies.
        if (isSelected) {
            if (!TextUtils.isEmpty(responseValid)) {
                if (state == AnswerState.ANSWER_SELECTED_RIGHT) {
                    colorPaint = ContextCompat.getColor(context, R.color.question_selected_right)
                } else {
                    colorPaint = ContextCompat.getColor(context, R.color.question_selected_wrong)
                    // A wrong answer shows the user's text struck through in the error view and
                    // replaces the response with the correct answer at the larger selected size.
                    findViewById<TextView>(R.id.error).visibility = View.VISIBLE
                    // An empty user answer is shown as the hint string, so the error view always
                    // has text to strike through.
                    if (TextUtils.isEmpty(responseUser)) {
                        findViewById<TextView>(R.id.error).text = resources.getString(R.string.hint_missing_text)
                    } else {
                        findViewById<TextView>(R.id.error).text = responseUser
                    }
                    findViewById<TextView>(R.id.error).setTextColor(colorPaint)
                    findViewById<TextView>(R.id.error).paintFlags = findViewById<TextView>(R.id.error).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    findViewById<TextView>(R.id.response).text = responseValid
                    findViewById<TextView>(R.id.response).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.response_selected))
                }
                colorText = ContextCompat.getColor(context, R.color.question_text_selected)
            } else if (isClicked) {
                colorPaint = ContextCompat.getColor(context, R.color.question_clicked)
                colorText = colorPaint
                findViewById<TextView>(R.id.error).visibility = View.GONE
            } else {
                colorPaint = ContextCompat.getColor(context, R.color.question_selected)
                colorText = colorPaint
                findViewById<TextView>(R.id.error).visibility = View.GONE
            }
        } else if (isClicked) {
            colorPaint = ContextCompat.getColor(context, R.color.question_clicked)
            colorText = colorPaint
            findViewById<TextView>(R.id.error).visibility = View.GONE
        } else {
            // Neither selected nor clicked: placeholder color, and the text size goes back to the
            // default size.
            colorPaint = ContextCompat.getColor(context, R.color.question_placeholder)
            colorText = colorPaint
            findViewById<TextView>(R.id.response).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.response_default))
        }
        paintBorder.color = colorPaint
        findViewById<TextView>(R.id.response).setTextColor(colorText)
        // The border is inset by the stroke width on every side, in local coordinates; e.g. width
        // 200 and stroke 3 draw from x 3 to x 197.
        canvas.drawRect(stroke.toFloat(), stroke.toFloat(), (right - left - stroke).toFloat(), (bottom - top - stroke).toFloat(), paintBorder)
    }

    /**
     * Records the verdict and the user's text. With empty text the view is deselected, so the
     * verdict stays hidden until displayError forces selection.
     */
    fun updateState(text: String, isAnswerValid: Boolean ) {
        state = if (isAnswerValid) AnswerState.ANSWER_SELECTED_RIGHT else AnswerState.ANSWER_SELECTED_WRONG
        setText(text)
        invalidate()
    }

    /**
     * Only toggles the clicked highlight, which the graded colors override once both a selection
     * and a correct answer exist.
     */
    fun updateState(isClicked: Boolean) {
        this.isClicked = isClicked
        invalidate()
    }

    private fun setText(text: String) {
        // Empty text clears isSelected, which returns onDraw to the clicked or placeholder
        // branches.
        isSelected = !TextUtils.isEmpty(text)
        responseUser = text
        findViewById<TextView>(R.id.response).text = text
        invalidate()
    }

    fun displayError(responseValid: String) {
        // An unanswered or cleared blank is forced to selected and wrong so onDraw shows the
        // correction. A verdict already set on a chosen answer is kept.
        if (state == AnswerState.ANSWER_NONE || !isSelected) {
            isSelected = true
            state = AnswerState.ANSWER_SELECTED_WRONG
        }
        this.responseValid = responseValid
        invalidate()
    }

    /**
     * An unanswered blank counts as wrong, as does one marked wrong by updateState or by
     * displayError.
     */
    fun isAnswerWrong(): Boolean {
        return state == AnswerState.ANSWER_NONE || state == AnswerState.ANSWER_SELECTED_WRONG
    }
}
