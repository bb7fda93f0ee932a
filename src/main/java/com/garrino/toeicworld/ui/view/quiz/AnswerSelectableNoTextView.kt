/*
 * Answer option that shows only its index character followed by a period, e.g. 'C.', with
 * selection and grading icons inherited from AnswerSelectableView.
 */
package com.garrino.toeicworld.ui.view.quiz

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.garrino.toeicworld.R

class AnswerSelectableNoTextView(context: Context, index: Char) : AnswerSelectableView(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_answer_selectable_no_text, this, true)
        findViewById<TextView>(R.id.answerIndex).text = index.toString() + "."
    }
}
