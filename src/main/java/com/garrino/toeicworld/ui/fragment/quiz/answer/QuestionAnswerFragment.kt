/*
 * Base for quiz question screens that track the chosen answer ids and a validated flag, show a
 * toolbar and a time counter, and persist answers. Subclasses supply the correctness and selection
 * checks. Validation can come from the user through questionValidated or from the host through
 * validateQuestion. It marks the state, shows correctness and the explanation, then saves the ids
 * in the background.
 */
package com.garrino.toeicworld.ui.fragment.quiz.answer

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.domain.question.interactor.SetAnswerList
import com.garrino.toeicworld.domain.quiz.QuizType
import com.garrino.toeicworld.model.QuestionDetailsModel
import com.garrino.toeicworld.ui.fragment.quiz.QuestionFragment
import com.garrino.toeicworld.utils.PutSingleObserver
import com.garrino.toeicworld.utils.getDurationString
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Bundle keys that pair onSaveInstanceState with onViewStateRestored.
 */
private const val STATE_ANSWER_ID_SELECTED = "STATE_ANSWER_ID_SELECTED"
private const val STATE_IS_QUESTION_VALIDATED = "IS_QUESTION_VALIDATED"

abstract class QuestionAnswerFragment : QuestionFragment(), QuestionAnswer {

    private lateinit var counterLayout: View
    private lateinit var counterTextView: TextView

    /**
     * Chosen answer ids; saveAnswers sends exactly this list to the repository.
     */
    protected var answerIdSelectedList: ArrayList<Int> = ArrayList()
    /**
     * Gates displayQuestionValidated; both validation paths can set it.
     */
    protected var isValidated: Boolean = false
    /**
     * Casts the host context on first use; a host that does not implement QuestionEventListener
     * throws ClassCastException.
     */
    protected val questionEventListener by lazy { context as QuestionEventListener }

    companion object {
        fun createBundle(categoryName: String, quizId: Int, quizName: String, quizType: QuizType, questionPosition: Int, questionId: Int): Bundle {
            return QuestionFragment.createBundle(categoryName, quizId, quizName, quizType, questionPosition, questionId)
        }

        fun createBundle(quizId: Int, quizName: String, quizType: QuizType, questionPosition: Int, questionId: Int): Bundle {
            return QuestionFragment.createBundle(quizId, quizName, quizType, questionPosition, questionId)
        }
    }

    /**
     * Always false here; subclasses may override it.
     */
    override val isAnswerSelected: Boolean get() {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Toolbar initialisation
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        val actionBar = (activity as AppCompatActivity).supportActionBar
        if (actionBar != null) {
            // The quiz name is shown when the category name is null or empty.
            if (TextUtils.isEmpty(categoryName)) actionBar.title = quizName
            else actionBar.title = categoryName
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }

        counterLayout = view.findViewById(R.id.counter)
        counterTextView = view.findViewById(R.id.counterTextView)
        // Notifies the host only while attached.
        if (activity != null) questionEventListener.onQuestionViewCreated()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        if (savedInstanceState != null) {
            isValidated = savedInstanceState.getBoolean(STATE_IS_QUESTION_VALIDATED)
            // onSaveInstanceState always writes this list, so a restored bundle holds it; the
            // double bang throws otherwise.
            answerIdSelectedList = savedInstanceState.getIntegerArrayList(STATE_ANSWER_ID_SELECTED)!!
        }
    }

    override fun renderDetails(questionDetailsModel: QuestionDetailsModel) {
        super.renderDetails(questionDetailsModel)
        // Only a TOEIC quiz makes the counter visible.
        if (quizType == QuizType.TOEIC) {
            counterLayout.visibility = View.VISIBLE
        }
    }

    internal abstract fun checkQuestionCorrectness()

    internal abstract fun checkSelectedAnswer(): Boolean

    fun displayQuestionValidated() {
        // Does nothing unless isValidated is set.
        if (isValidated) {
            checkQuestionCorrectness()
            displayExplanation()
        }
    }

    fun questionDisplay() {
        // Reports whether the subclass sees an answer selected; skipped when detached.
        if (activity != null) questionEventListener.onQuestionDisplay(checkSelectedAnswer())
    }

    fun questionValidated() {
        if (activity != null) {
            // Only the QUIZ type shows correctness at once; other types such as TOEIC just save
            // and notify, leaving isValidated unchanged.
            if (quizType == QuizType.QUIZ) {
                isValidated = true
                checkQuestionCorrectness()
                displayExplanation()
            }
            saveAnswers()
            questionEventListener.onQuestionValidated()
        }
    }

    override fun updateTime(timeMs: Int) {
        // The millisecond count is formatted for the counter.
        counterTextView.text = getDurationString(timeMs)
    }

    override fun validateQuestion(updateView: Boolean) {
        // With false only the answers are saved; with true the host is notified before correctness
        // and the explanation are shown.
        if (updateView) {
            this.isValidated = true
            questionEventListener.onQuestionValidated()
            checkQuestionCorrectness()
            displayExplanation()
        }
        saveAnswers()
    }

    private fun saveAnswers() {
        // Saves the ids for this user, question and quiz on the IO scheduler, handing the result
        // to PutSingleObserver on the main thread; requireActivity throws if detached.
        SetAnswerList((requireActivity().application as ToeicApplication).questionRepository)
            .buildUseCaseSingle(
                (requireActivity().application as ToeicApplication).userToeicId,
                questionId,
                quizId,
                answerIdSelectedList
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PutSingleObserver())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Both fields go into the bundle so they can be restored.
        outState.putBoolean(STATE_IS_QUESTION_VALIDATED, isValidated)
        outState.putIntegerArrayList(STATE_ANSWER_ID_SELECTED, answerIdSelectedList)
        super.onSaveInstanceState(outState)
    }
}
