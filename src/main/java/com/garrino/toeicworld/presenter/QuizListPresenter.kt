/*
 * Loads the quizzes of a category for a user, lists them in a QuizListView, and forwards item taps
 * and download requests back to the view. initialize sets the view and the loading state before
 * the background query starts.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.category.interactor.GetQuizList
import com.garrino.toeicworld.domain.quiz.Quiz
import com.garrino.toeicworld.model.QuizItemModel
import com.garrino.toeicworld.model.quizListItemMapper
import com.garrino.toeicworld.view.QuizListView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class QuizListPresenter(private val getQuizList: GetQuizList) : BasePresenter<Collection<Quiz>>() {
    fun initialize(view: QuizListView, userId: Int, id: Int) {
        this.view = view
        showViewLoading()
        getQuizList(userId, id)
    }

    private fun getQuizList(userId: Int, categoryId: Int) {
        getQuizList.buildUseCaseSingle(userId, categoryId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(defaultEntityObserver())
    }

    override fun showInView(content: Collection<Quiz>) {
        (view as QuizListView).renderQuizList(quizListItemMapper(content))
    }

    /**
     * The nullable cast and the safe call drop the tap when no view is held, but a view of another
     * type still throws.
     */
    fun onQuizClicked(quizItemModel: QuizItemModel) {
        (view as QuizListView?)?.renderQuiz(quizItemModel)
    }

    /**
     * With the same null handling as onQuizClicked, this asks the view to download the chosen
     * quiz.
     */
    fun onDownloadClicked(quizItemModel: QuizItemModel) {
        (view as QuizListView?)?.downloadQuiz(quizItemModel)
    }
}
