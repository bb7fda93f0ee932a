/*
 * Loads the quizzes a user has failed, lists them in a QuizFailedListView and forwards item taps
 * to that view. initialize stores the view, shows loading and starts the background query; results
 * are mapped to list items on the main thread.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.quiz.Quiz
import com.garrino.toeicworld.domain.user.interactor.GetQuizFailedList
import com.garrino.toeicworld.model.QuizFailedItemModel
import com.garrino.toeicworld.model.quizFailedListItemMapper
import com.garrino.toeicworld.view.QuizFailedListView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class QuizFailedListPresenter(private val getQuizFailedList: GetQuizFailedList) :
    BasePresenter<Collection<Quiz>>() {
    fun initialize(view: QuizFailedListView, userId: Int) {
        this.view = view
        showViewLoading()
        getQuizFailedList(userId)
    }

    private fun getQuizFailedList(userId: Int) {
        getQuizFailedList.buildUseCaseSingle(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(defaultEntityObserver())
    }

    override fun showInView(content: Collection<Quiz>) {
        (view as QuizFailedListView).renderQuizList(quizFailedListItemMapper(content))
    }

    /**
     * Forwards a tapped item to the view; when no view is held, the tap is ignored.
     */
    fun onQuizClicked(quizFailedItemModel: QuizFailedItemModel) {
        if (view != null) {
            (view as QuizFailedListView).renderQuiz(quizFailedItemModel)
        }
    }
}
