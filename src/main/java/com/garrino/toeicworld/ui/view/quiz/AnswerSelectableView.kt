/*
 * Abstract base for a tappable answer option that reflects its selection and grading as an icon in
 * the answerSelectedState ImageView, which the subclass's inflated layout must contain. Selection
 * changes go through setSelected, and grading goes through updateState once the answer is checked.
 * Every path ends in drawAnswer, which either picks a drawable or hides the icon.
 */
package com.garrino.toeicworld.ui.view.quiz

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.garrino.toeicworld.R

abstract class AnswerSelectableView(context: Context) : FrameLayout(context) {

    private enum class AnswerState {
        ANSWER_NONE,
        ANSWER_SELECTED,
        ANSWER_SELECTED_RIGHT,
        ANSWER_SELECTED_WRONG,
        ANSWER_NOT_SELECTED_RIGHT
    }

    /**
     * Overrides View.setSelected so that any selection change also swaps the icon; deselecting
     * hides it.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (isSelected) {
            displayAnswerState(AnswerState.ANSWER_SELECTED)
        } else {
            displayAnswerState(AnswerState.ANSWER_NONE)
        }
    }

    private fun displayAnswerState(answerState: AnswerState) {
        drawAnswer(answerState)
    }

    private fun drawAnswer(answerState: AnswerState) {
        val resDrawable = when (answerState) {
            AnswerState.ANSWER_SELECTED -> {
                R.drawable.ic_answer_selected
            }
            AnswerState.ANSWER_SELECTED_RIGHT -> {
                R.drawable.ic_answer_selected_right
            }
            AnswerState.ANSWER_SELECTED_WRONG -> {
                R.drawable.ic_answer_selected_wrong
            }
            AnswerState.ANSWER_NOT_SELECTED_RIGHT -> {
                R.drawable.ic_answer_not_selected_right

            }
            else -> -1
        }

        // ANSWER_NONE maps to -1, the only state that hides the icon.
        if (resDrawable != -1) {
            findViewById<ImageView>(R.id.answerSelectedState).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.answerSelectedState).setImageResource(resDrawable)
        } else {
            findViewById<ImageView>(R.id.answerSelectedState).visibility = View.GONE
        }
    }

    /**
     * A correct option is marked right if chosen and otherwise shown as the missed right answer. A
     * wrong option is marked only if chosen; an unchosen wrong option keeps its current icon.
     */
    fun updateState(isAnswerValid: Boolean) {
        if (isAnswerValid) {
            if (isSelected) {
                displayAnswerState(AnswerState.ANSWER_SELECTED_RIGHT)
            } else {
                displayAnswerState(AnswerState.ANSWER_NOT_SELECTED_RIGHT)
            }
        } else if (isSelected) {
            displayAnswerState(AnswerState.ANSWER_SELECTED_WRONG)
        }
    }

    /**
     * Marks right options whether or not they are selected, and hides the icon on every other
     * option.
     */
    fun updateDebugState(isAnswerValid: Boolean) {
        if (isAnswerValid) {
            displayAnswerState(AnswerState.ANSWER_SELECTED_RIGHT)
        } else {
            displayAnswerState(AnswerState.ANSWER_NONE)
        }
    }
}
