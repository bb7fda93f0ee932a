/*
 * Builds a read-only result view of a fill-in-the-blank question by splitting the first
 * sub-question's text into words, blanks and line-break tokens, and adding one view per piece to a
 * FlexboxLayout in text order. Blanks are also kept in a list. renderDetails fills that list
 * before calling the parent renderDetails, which then calls drawAnswers to mark each blank from
 * the matching answer results. nbAnswersWrong reads the same list, so it only covers blanks
 * rendered so far.
 */
package com.garrino.toeicworld.ui.fragment.quiz.result

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.garrino.toeicworld.R
import com.garrino.toeicworld.domain.quiz.QuizType
import com.garrino.toeicworld.model.AnswerResultDetailsModel
import com.garrino.toeicworld.model.QuestionDetailsModel
import com.garrino.toeicworld.model.SubQuestionDetailsModel
import com.garrino.toeicworld.ui.fragment.quiz.QuestionFragment
import com.garrino.toeicworld.ui.view.quiz.AnswerMissingText
import com.google.android.flexbox.FlexboxLayout

class QuestionResultAnswerMissingTextFragment : QuestionResultFragment() {

    /**
     * Blanks in the order they appear in the text; filled only by renderDetails and read by
     * drawAnswers and nbAnswersWrong.
     */
    private val answerMissingTextList = ArrayList<AnswerMissingText>()

    override fun renderDetails(questionDetailsModel: QuestionDetailsModel) {
        // Only the first sub-question is used; an empty list throws here, and a null text throws
        // at the !! below.
        val subQuestion = questionDetailsModel.subQuestionDetailsList[0] as SubQuestionDetailsModel
        // Both HTML breaks and newlines become a standalone <newLine> token padded with spaces, so
        // the split yields it as its own part; e.g. "Go [index1].<br />Then" gives parts "Go",
        // "[index1].", "<newLine>", "Then".
        val textQuestion = subQuestion.text!!.replace("<br />", " <newLine> ").replace("\n", " <newLine> ")
        for (part in textQuestion.split(" ")) {
            // Any part containing "[index" is treated as a blank, even with punctuation around it.
            if (part.contains("[index")) {
                // Answer missing
                val startIndex = part.indexOf("[")
                val endIndex = part.indexOf("]") + 1 // +1 to include the bracket in the substring
                // Keeps only the text from the first "[" to the first "]", so for "[index1]." the
                // placeholder is "[index1]" and the trailing "." is not added as a word.
                val placeholder = part.substring(startIndex, endIndex)
                val answerMissingText = AnswerMissingText(requireContext(), placeholder)
                answerMissingText.setPadding(resources.getDimensionPixelSize(R.dimen.padding_missing_text_default), 0, resources.getDimensionPixelSize(R.dimen.padding_missing_text_default), 0)
                // Disabled, so on this result screen the blank only displays answers.
                answerMissingText.isEnabled = false
                answerMissingText.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                answerMissingTextList.add(answerMissingText)
                // Views are added in text order, so the flexbox lays them out like flowing text.
                view!!.findViewById<FlexboxLayout>(R.id.flexboxLayout).addView(answerMissingText)
            } else if (part == "<newLine>"){
                // New line
                val newLineView = View(context)
                val newLineViewHeight = resources.getDimensionPixelSize(R.dimen.height_new_line)
                // A full-width empty view takes its own row in the flexbox and acts as the line
                // break, with height_new_line as the gap.
                newLineView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newLineViewHeight)
                view!!.findViewById<FlexboxLayout>(R.id.flexboxLayout).addView(newLineView)
            } else {
                // Simple word
                val textView = TextView(context)
                textView.setPadding(resources.getDimensionPixelSize(R.dimen.padding_missing_text_selected), 0, resources.getDimensionPixelSize(R.dimen.padding_missing_text_selected), 0)
                textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.question_text_missing))
                // COMPLEX_UNIT_PX because getDimension already returns pixels; passing them as sp
                // would scale the size a second time.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.response_default))
                textView.gravity = Gravity.CENTER_VERTICAL
                textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                textView.text = part
                view!!.findViewById<FlexboxLayout>(R.id.flexboxLayout).addView(textView)
            }
        }

        // The number of blanks becomes the expected answer count, and this must come before
        // super.renderDetails, which runs drawAnswers and needs the list already filled.
        questionDetailsModel.nbAnswers = answerMissingTextList.size
        super.renderDetails(questionDetailsModel)
    }

    /**
     * Counts blanks whose isAnswerWrong() reports true; the count is zero when no blanks have been
     * rendered.
     */
    override val nbAnswersWrong: Int get() {
        var nbAnsweredWrong = 0
        for (i in answerMissingTextList.indices) {
            if (answerMissingTextList[i].isAnswerWrong()) {
                nbAnsweredWrong++
            }
        }

        return nbAnsweredWrong
    }

    /**
     * For each blank, scans the first sub-question's answers for those whose placeholder equals
     * the blank's tag as a string; if several match, all of them are applied in list order.
     */
    override fun drawAnswers() {
        for (answerMissingText in answerMissingTextList) {
            val subQuestionDetailsModel = questionDetailsModel.subQuestionDetailsList[0] as SubQuestionDetailsModel

            for (answerDetailsModel in subQuestionDetailsModel.answerDetailsList) {
                if (answerDetailsModel.placeholder == answerMissingText.tag.toString()) {
                    // Throws ClassCastException if the matching answer is not a result model.
                    val resultModel = answerDetailsModel as AnswerResultDetailsModel
                    if (resultModel.isSelected) {
                        // The user's chosen text is shown together with its validity.
                        answerMissingText.updateState(answerDetailsModel.text!!, answerDetailsModel.isValid)
                    }
                    // Every valid answer for the blank is passed to displayError, whether or not
                    // it was selected.
                    if (answerDetailsModel.isValid) {
                        answerMissingText.displayError(answerDetailsModel.text!!)
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_question_result_answer_missing_text

    companion object {

        /**
         * Variant that also stores the category name; both overloads put every argument in the
         * bundle from QuestionFragment.createBundle, so the values are kept when the fragment is
         * re-created.
         */
        fun newInstance(categoryName: String, quizId: Int, quizName: String, quizType: QuizType,
                        questionPosition: Int, questionId: Int): QuestionResultAnswerMissingTextFragment {
            val args = QuestionFragment.createBundle(categoryName, quizId, quizName, quizType, questionPosition, questionId)
            val fragment = QuestionResultAnswerMissingTextFragment()
            fragment.arguments = args
            return fragment
        }

        fun newInstance(quizId: Int, quizName: String, quizType: QuizType, questionPosition: Int, questionId: Int): QuestionResultAnswerMissingTextFragment {
            val args = QuestionFragment.createBundle(quizId, quizName, quizType, questionPosition, questionId)
            val fragment = QuestionResultAnswerMissingTextFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
