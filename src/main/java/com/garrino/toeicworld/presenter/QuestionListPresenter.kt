/*
 * Loads the questions of one quiz for a user and shows them as list items in a QuestionListView.
 * initialize stores the view and shows loading, then queries on the io scheduler; the collection
 * is observed on the main thread and mapped in one call before rendering.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.question.Question
import com.garrino.toeicworld.domain.quiz.interactor.GetQuestionList
import com.garrino.toeicworld.model.questionListItemMapper
import com.garrino.toeicworld.view.QuestionListView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class QuestionListPresenter(private val getQuestionList: GetQuestionList) :
    BasePresenter<Collection<Question>>() {
    fun initialize(view: QuestionListView, userId: Int, id: Int) {
        this.view = view
        showViewLoading()
        getQuestionList(userId, id)
    }

    private fun getQuestionList(userId: Int, quizId: Int) {
        getQuestionList.buildUseCaseSingle(userId, quizId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(defaultEntityObserver())
    }

    /**
     * The cast assumes initialize stored a QuestionListView.
     */
    override fun showInView(content: Collection<Question>) {
        (view as QuestionListView).renderQuestionList(questionListItemMapper(content))
    }
}
