package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.question.Question
import com.garrino.toeicworld.domain.quiz.interactor.GetQuestionList
import com.garrino.toeicworld.model.questionListItemMapper
import com.garrino.toeicworld.view.QuestionListView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Loads the questions of one quiz; id is used as the quiz id.
 */
class QuestionListPresenter(private val getQuestionList: GetQuestionList) :
    BasePresenter<Any?>() {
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

    public override fun showInView(content: Any?) {
        // The cast sends this to the Collection overload rather than recursing; element types are
        // not checked at runtime.
        showInView(content as Collection<Question>)
    }

    protected fun showInView(content: Collection<Question>) {
        val view: QuestionListView? = view as QuestionListView
        view?.renderQuestionList(questionListItemMapper(content))
    }
}
