/*
 * Runs the same GetQuestionList query and item mapping as the question list, but renders into a
 * QuestionResultListView. initialize sets the view and the loading state and starts the load, and
 * the questions reach showInView on the main thread.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.question.Question
import com.garrino.toeicworld.domain.quiz.interactor.GetQuestionList
import com.garrino.toeicworld.model.questionListItemMapper
import com.garrino.toeicworld.view.QuestionResultListView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class QuestionResultListPresenter(private val getQuestionList: GetQuestionList) :
    BasePresenter<Collection<Question>>() {
    fun initialize(view: QuestionResultListView, userId: Int, id: Int) {
        this.view = view
        showViewLoading()
        // The id argument is passed on as the quiz id.
        getQuestionResultList(userId, id)
    }

    private fun getQuestionResultList(userId: Int, quizId: Int) {
        getQuestionList.buildUseCaseSingle(userId, quizId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(defaultEntityObserver())
    }

    /**
     * This throws a cast error if the view held is not a QuestionResultListView.
     */
    override fun showInView(content: Collection<Question>) {
        (view as QuestionResultListView).renderQuestionList(questionListItemMapper(content))
    }
}
