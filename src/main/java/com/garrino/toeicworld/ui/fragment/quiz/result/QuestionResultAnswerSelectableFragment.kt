/*
 * Shows the result of a multiple-choice question whose answer views, media and images are handled
 * by an AnswerSelectableDelegate, created once the view exists. renderDetails has the delegate
 * fill answerSelectableViewList. The parent renderDetails then calls drawAnswers, which marks each
 * view from the AnswerResultDetailsModel stored in its tag. Media follows the fragment lifecycle
 * and its visibility hint, and tapping an image opens a zoom dialog.
 */
package com.garrino.toeicworld.ui.fragment.quiz.result

import android.os.Bundle
import android.view.View
import com.garrino.toeicworld.R
import com.garrino.toeicworld.domain.quiz.QuizType
import com.garrino.toeicworld.model.AnswerResultDetailsModel
import com.garrino.toeicworld.model.QuestionDetailsModel
import com.garrino.toeicworld.ui.fragment.dialog.ImageZoomDialogFragment
import com.garrino.toeicworld.ui.fragment.quiz.AnswerSelectableDelegate
import com.garrino.toeicworld.ui.fragment.quiz.QuestionFragment
import com.garrino.toeicworld.ui.view.quiz.AnswerSelectableView

class QuestionResultAnswerSelectableFragment : QuestionResultFragment() {

    /**
     * Set in onViewCreated, so callbacks that may run earlier check isInitialized first.
     */
    private lateinit var answerSelectableDelegate: AnswerSelectableDelegate
    /**
     * Filled by the delegate in renderDetails; each view's tag must hold an
     * AnswerResultDetailsModel, or the casts below throw.
     */
    private val answerSelectableViewList = ArrayList<AnswerSelectableView>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.answerSelectableDelegate = AnswerSelectableDelegate(view, quizType, questionPosition, false, object : AnswerSelectableDelegate.OnClickImageListener {
            override fun onImageClick(okulusId: String) {
                // Looks for an existing dialog by its tag, so repeated taps open at most one zoom
                // dialog.
                val fragment = childFragmentManager.findFragmentByTag(ImageZoomDialogFragment.TAG)
                if (fragment == null) {
                    // Create and show the dialog
                    val dialog = ImageZoomDialogFragment.newInstance(okulusId)
                    val ft = childFragmentManager.beginTransaction()
                    ft.add(dialog, ImageZoomDialogFragment.TAG)
                    ft.commit()
                }
            }
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Pauses media when the page becomes hidden; this hint can arrive before onViewCreated,
        // hence the isInitialized check.
        if (!isVisibleToUser && this::answerSelectableDelegate.isInitialized) {
            answerSelectableDelegate.pauseMedia()
        }
    }

    override fun renderDetails(questionDetailsModel: QuestionDetailsModel) {
        // Must run before super.renderDetails, which calls drawAnswers, and drawAnswers reads the
        // list the delegate fills here.
        answerSelectableDelegate.renderDetail(requireContext(), contentQuestion, questionDetailsModel, answerSelectableViewList, null)
        super.renderDetails(questionDetailsModel)
    }

    /**
     * Counts valid options the user did not select, while selected invalid options are not
     * counted; e.g. A valid and selected, B valid and unselected, C invalid and selected gives 1.
     */
    override val nbAnswersWrong: Int get() {

        var nbAnsweredWrong = 0
        for (answerSelectableView in answerSelectableViewList) {
            val answerDetailsModel = answerSelectableView.tag as AnswerResultDetailsModel

            if (!answerDetailsModel.isSelected && answerDetailsModel.isValid) {
                nbAnsweredWrong++
            }
        }

        return nbAnsweredWrong
    }

    override fun drawAnswers() {
        for (answerSelectableView in answerSelectableViewList) {
            val answerDetailsModel = answerSelectableView.tag as AnswerResultDetailsModel

            // Restores the user's selection on the view, then updateState marks the view by
            // whether the option is valid.
            answerSelectableView.isSelected = answerDetailsModel.isSelected
            answerSelectableView.updateState(answerDetailsModel.isValid)
        }
    }

    override fun onResume() {
        super.onResume()
        // Same guard as in setUserVisibleHint, in case the delegate has not been created yet.
        if (this::answerSelectableDelegate.isInitialized) {
            answerSelectableDelegate.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        answerSelectableDelegate.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        answerSelectableDelegate.onDestroy()
    }

    override fun getLayoutId(): Int = R.layout.fragment_question_result_answer_text

    companion object {

        /**
         * The two overloads differ only in whether a category name is stored in the arguments
         * bundle.
         */
        fun newInstance(categoryName: String, quizId: Int, quizName: String, quizType: QuizType, questionPosition: Int,
                        questionId: Int): QuestionResultAnswerSelectableFragment {
            val args = QuestionFragment.createBundle(categoryName, quizId, quizName, quizType, questionPosition, questionId)
            val fragment = QuestionResultAnswerSelectableFragment()
            fragment.arguments = args
            return fragment
        }

        fun newInstance(quizId: Int, quizName: String, quizType: QuizType, questionPosition: Int, questionId: Int): QuestionResultAnswerSelectableFragment {
            val args = QuestionFragment.createBundle(quizId, quizName, quizType, questionPosition, questionId)
            val fragment = QuestionResultAnswerSelectableFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
