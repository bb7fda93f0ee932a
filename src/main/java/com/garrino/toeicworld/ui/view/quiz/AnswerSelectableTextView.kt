/*
 * Answer option that shows its index character with a period, e.g. 'B.', and can also show answer
 * text and a separator. Its selection and grading icons come from AnswerSelectableView.
 */
package com.garrino.toeicworld.ui.view.quiz

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.garrino.toeicworld.R

class AnswerSelectableTextView(context: Context, index: Char) : AnswerSelectableView(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_answer_selectable_text, this, true)
        findViewById<TextView>(R.id.answerIndex).text = index.toString() + "."
    }

    fun setText(text: CharSequence) {
        findViewById<TextView>(R.id.textAnswer).text = text
        findViewById<TextView>(R.id.textAnswer).visibility = View.VISIBLE
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    fun setSeparatorVisible(visibility: Int) {
        findViewById<View>(R.id.separator).visibility = visibility
    }
}
