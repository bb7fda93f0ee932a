/*
 * FrameLayout that inflates a sub-question layout and fills its text view through setText, which
 * also forces that view to VISIBLE.
 */
package com.garrino.toeicworld.ui.view.quiz

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.garrino.toeicworld.R

class SubQuestionView(context: Context) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_text_sub_question, this, true)
    }

    fun setText(text: CharSequence) {
        findViewById<TextView>(R.id.textSubQuestion).text = text
        findViewById<TextView>(R.id.textSubQuestion).visibility = View.VISIBLE
    }
}
