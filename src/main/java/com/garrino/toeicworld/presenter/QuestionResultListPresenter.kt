package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.question.Question
import com.garrino.toeicworld.domain.quiz.interactor.GetQuestionList
import com.garrino.toeicworld.model.questionListItemMapper
import com.garrino.toeicworld.view.QuestionResultListView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Same use case and mapper as QuestionListPresenter; only the view type differs.
 */
class QuestionResultListPresenter(private val getQuestionList: GetQuestionList) :
    BasePresenter<Any?>() {
    fun initialize(view: QuestionResultListView, userId: Int, id: Int) {
        this.view = view
        showViewLoading()
        getQuestionResultList(userId, id)
    }

    private fun getQuestionResultList(userId: Int, quizId: Int) {
        getQuestionList.buildUseCaseSingle(userId, quizId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(defaultEntityObserver())
    }

    public override fun showInView(content: Any?) {
        // Only the Collection type is checked, since element types are erased; the cast also picks
        // the typed overload.
        showInView(content as Collection<Question>)
    }

    protected fun showInView(content: Collection<Question>) {
        val view: QuestionResultListView? = view as QuestionResultListView
        view?.renderQuestionList(questionListItemMapper(content))
    }
}
