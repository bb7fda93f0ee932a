/*
 * Loads one quiz's details for a user, shows them as a result summary in a QuizResultView, and
 * forwards taps on question results to the view. initialize stores the view and shows loading
 * before the query starts, and its result arrives on the main thread.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.quiz.Quiz
import com.garrino.toeicworld.domain.quiz.interactor.GetQuizDetails
import com.garrino.toeicworld.model.QuestionResultItemModel
import com.garrino.toeicworld.model.quizResultMapper
import com.garrino.toeicworld.view.QuizResultView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class QuizResultPresenter(private val getQuizDetails: GetQuizDetails) :
    BasePresenter<Quiz>() {
    fun initialize(view: QuizResultView, userId: Int, id: Int) {
        this.view = view
        showViewLoading()
        // The id argument is used as the quiz id.
        getDetails(userId, id)
    }

    private fun getDetails(userId: Int, quizId: Int) {
        getQuizDetails.buildUseCaseSingle(userId, quizId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(defaultEntityObserver())
    }

    override fun showInView(
        content: Quiz
    ) {
        (view as QuizResultView).renderQuizResult(quizResultMapper(content))
    }

    /**
     * With no view held, the tap is ignored; otherwise the view must be a QuizResultView.
     */
    fun onQuestionResultClicked(questionResultItemModel: QuestionResultItemModel) {
        if (view != null) {
            (view as QuizResultView).renderQuestion(questionResultItemModel)
        }
    }

}
