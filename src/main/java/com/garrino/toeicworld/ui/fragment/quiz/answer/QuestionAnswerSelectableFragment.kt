/*
 * Shows a question whose answers are toggleable views, keeps the chosen answer ids in the
 * inherited answerIdSelectedList, and tells the host after each tap whether every sub-question has
 * a choice. An AnswerSelectableDelegate created in onViewCreated renders the answer views into
 * answerSelectableViewList and plays the question media. Its callbacks call questionDisplay, and
 * for TOEIC quizzes they call questionValidated once playback completes. Lifecycle and timer calls
 * are passed to the delegate only after it exists. At validation, media is paused and, when the
 * view is not being updated, the remaining media time goes to the hosting context.
 */
package com.garrino.toeicworld.ui.fragment.quiz.answer

import android.os.Bundle
import android.view.View
import com.garrino.toeicworld.R
import com.garrino.toeicworld.domain.question.Question
import com.garrino.toeicworld.domain.quiz.QuizType
import com.garrino.toeicworld.model.AnswerDetailsModel
import com.garrino.toeicworld.model.QuestionDetailsModel
import com.garrino.toeicworld.ui.fragment.dialog.ImageZoomDialogFragment
import com.garrino.toeicworld.ui.fragment.quiz.AnswerSelectableDelegate
import com.garrino.toeicworld.ui.fragment.quiz.MediaCallback
import com.garrino.toeicworld.ui.view.quiz.AnswerSelectableView

class QuestionAnswerSelectableFragment : QuestionAnswerFragment() {

    /**
     * Set only in onViewCreated, so every lifecycle or timer method that can run before the view
     * exists checks isInitialized first.
     */
    private lateinit var answerSelectableDelegate: AnswerSelectableDelegate

    /**
     * Filled by the delegate's renderDetail; each view's tag is its AnswerDetailsModel, which the
     * click listener and the correctness methods cast back.
     */
    private val answerSelectableViewList: MutableList<AnswerSelectableView> = ArrayList()

    /**
     * Lazy, so the cast happens on first use, when a context exists; a host that does not
     * implement QuestionAudioEventListener makes that first use throw ClassCastException.
     */
    private val questionAudioEventListener: QuestionAudioEventListener by lazy {
        context as QuestionAudioEventListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        answerSelectableDelegate = AnswerSelectableDelegate(view, quizType, questionPosition, true, object : AnswerSelectableDelegate.OnClickImageListener {
            override fun onImageClick(okulusId: String) {
                // The tag lookup stops repeated taps from stacking a second zoom dialog on top of
                // an open one.
                if (childFragmentManager.findFragmentByTag(ImageZoomDialogFragment.TAG) == null) {
                    val fragmentTransaction = childFragmentManager.beginTransaction()
                    fragmentTransaction.add(ImageZoomDialogFragment.newInstance(okulusId), ImageZoomDialogFragment.TAG)
                    fragmentTransaction.commit()
                }
            }
        }, object : MediaCallback {
            // Success and missing audio both lead to questionDisplay, so a question without audio
            // is still displayed.
            override fun onSuccess() {
                questionDisplay()
            }

            override fun onCompleted() {
                // Only TOEIC quizzes validate automatically when the media ends; other quiz types
                // leave validation to other calls.
                if (quizType == QuizType.TOEIC) {
                    questionValidated()
                }
            }

            override fun onAudioMissing() {
                questionDisplay()
            }

        }, savedInstanceState)
    }

    override fun displayDialogReportIssue() {
        super.displayDialogReportIssue()
        // Keeps the question audio from playing on behind the report dialog.
        answerSelectableDelegate.pauseMedia()
    }

    override fun renderDetails(questionDetailsModel: QuestionDetailsModel) {
        super.renderDetails(questionDetailsModel)

        answerSelectableDelegate.renderDetail(requireContext(), contentQuestion, questionDetailsModel, answerSelectableViewList, answerIdSelectedList)

        // Listeners are attached after renderDetail because the delegate is what fills the list.
        for (answerSelectableView in answerSelectableViewList) {
            answerSelectableView.setOnClickListener(onAnswerClickListener)
        }
        displayQuestionValidated()
    }

    private fun debugQuestion() {
        for (answerSelectableView in answerSelectableViewList) {
            answerSelectableView.updateDebugState((answerSelectableView.tag as AnswerDetailsModel).isValid)
        }
    }

    /**
     * True only when each sub-question has at least one selected answer id, and also true for an
     * empty sub-question list. Example: answers {1,2} and {3,4}, selected [2], give false because
     * the second sub-question has nothing selected.
     */
    override fun checkSelectedAnswer(): Boolean {
        var hasAnswerSelected = true

        for (subQuestionDetailsModel in questionDetailsModel.subQuestionDetailsList) {
            var isSelected = false
            for (answerModel in subQuestionDetailsModel.answerDetailsList) {
                if (answerIdSelectedList.contains(answerModel.id)) {
                    isSelected = true
                }
            }
            // Once a sub-question without a selection sets this to false, it stays false for the
            // rest of the loop.
            if (!(hasAnswerSelected && isSelected)) {
                hasAnswerSelected = false
            }
        }

        return hasAnswerSelected
    }

    /**
     * Locks every answer against further taps and updates its view with whether that answer is
     * valid.
     */
    override fun checkQuestionCorrectness() {
        for (answerSelectableView in answerSelectableViewList) {
            answerSelectableView.isEnabled = false
            answerSelectableView.updateState((answerSelectableView.tag as AnswerDetailsModel).isValid)
        }
    }

    /**
     * Counts sub-questions whose valid ids are not all selected. Extra wrong picks are not
     * counted: with valid {1} and selected [1,2], that sub-question is not wrong. A sub-question
     * with no valid answers is never wrong, because containsAll of an empty list is true.
     */
    override val nbAnswersWrong: Int get() {
        var nbAnswersWrong = 0
        for (subQuestionDetailsModel in questionDetailsModel.subQuestionDetailsList) {
            val answersValidList = mutableListOf<Int>()

            for (answerDetailsModel in subQuestionDetailsModel.answerDetailsList) {
                if (answerDetailsModel.isValid) {
                    answersValidList.add(answerDetailsModel.id)
                }
            }

            if (!answerIdSelectedList.containsAll(answersValidList)) {
                nbAnswersWrong ++
            }
        }
        return nbAnswersWrong
    }

    override fun validateQuestion(updateView: Boolean) {
        super.validateQuestion(updateView)
        answerSelectableDelegate.pauseMedia()
        // Remaining media time is reported only when the view is not being updated.
        if (!updateView) {
            questionAudioEventListener.onQuestionTimeRemaining(answerSelectableDelegate.remainingTimeMedia())
        }
    }

    override fun onResume() {
        super.onResume()
        if (::answerSelectableDelegate.isInitialized) {
            answerSelectableDelegate.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (::answerSelectableDelegate.isInitialized) {
            answerSelectableDelegate.onPause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroyed before its view was created, the fragment has no delegate.
        if (::answerSelectableDelegate.isInitialized) {
            answerSelectableDelegate.onDestroy()
        }
    }

    override fun pauseTime() {
        if (::answerSelectableDelegate.isInitialized) {
            answerSelectableDelegate.pauseMedia()
        }
    }

    override fun startTime() {
        if (::answerSelectableDelegate.isInitialized) {
            answerSelectableDelegate.startMedia()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (::answerSelectableDelegate.isInitialized) {
            // The delegate writes its state into outState before the superclass saves.
            answerSelectableDelegate.onSaveInstanceState(outState)
        }
        super.onSaveInstanceState(outState)
    }

    override fun getLayoutId(): Int = R.layout.fragment_question_answer_text

    private val onAnswerClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // Each tap flips the selection, so a second tap on the same answer clears it.
            view.isSelected = !view.isSelected // change the state of the view
            val answerDetailsModel = view.tag as AnswerDetailsModel
            if (view.isSelected) {
                answerIdSelectedList.add(answerDetailsModel.id)

                // In single mode, choosing an answer clears the other selected answers of the same
                // sub-question only; other sub-questions keep their choices.
                if (questionDetailsModel.type == Question.Type.SELECTABLE_SINGLE) {
                    // On désélectionne les autres réponses car on a du SINGLE
                    for (answerView in answerSelectableViewList) {
                        if (view !== answerView) {
                            val answerModel = answerView.tag as AnswerDetailsModel
                            if (answerIdSelectedList.contains(answerModel.id) && answerModel.subQuestionId == answerDetailsModel.subQuestionId) {
                                answerView.isSelected = false
                                answerIdSelectedList.remove(answerModel.id)
                            }
                        }
                    }
                }

            } else {
                if (answerIdSelectedList.contains(answerDetailsModel.id)) {
                    answerIdSelectedList.remove(answerDetailsModel.id)
                }
            }
            // Reports after every tap, passing whether every sub-question now has a selection.
            questionEventListener.onClickQuestionAnswer(checkSelectedAnswer())
        }
    }

    companion object {

        /**
         * Puts the category name into the arguments along with the quiz and question identifiers.
         */
        fun newInstance(categoryName: String, quizId: Int, quizName: String, quizType: QuizType, questionPosition: Int, questionId: Int): QuestionAnswerSelectableFragment {
            val args = QuestionAnswerFragment.createBundle(categoryName, quizId, quizName, quizType, questionPosition, questionId)
            val myFragment = QuestionAnswerSelectableFragment()
            myFragment.arguments = args
            return myFragment
        }

        /**
         * Same as the factory above, but without a category name.
         */
        fun newInstance(quizId: Int, quizName: String, quizType: QuizType, questionPosition: Int, questionId: Int): QuestionAnswerSelectableFragment {
            val args = QuestionAnswerFragment.createBundle(quizId, quizName, quizType, questionPosition, questionId)
            val myFragment = QuestionAnswerSelectableFragment()
            myFragment.arguments = args
            return myFragment
        }
    }
}
