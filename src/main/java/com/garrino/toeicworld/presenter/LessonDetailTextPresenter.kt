/*
 * Loads one lesson's details for a user and renders them through the shared observer. On demand,
 * it also fetches a linked quiz and launches it. Both requests run on an IO thread and report on
 * the main thread, and both subscriptions sit in the base disposable, so onStop cancels either
 * one.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.lesson.Lesson
import com.garrino.toeicworld.domain.lesson.interactor.GetDetails
import com.garrino.toeicworld.domain.quiz.interactor.GetQuizItem
import com.garrino.toeicworld.model.lessonDetailTextModelMapper
import com.garrino.toeicworld.model.quizItemMapper
import com.garrino.toeicworld.view.LessonDetailTextView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class LessonDetailTextPresenter(
        private val getDetail: GetDetails,
        private val getQuiz: GetQuizItem) : BasePresenter<Lesson>() {

    fun initialize(view: LessonDetailTextView, userId: Int, lessonId: Int) {
        this.view = view
        showViewLoading()
        getDetail.buildUseCaseSingle(userId, lessonId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultEntityObserver())
    }

    fun onLinkedQuizClicked(userId: Int, quizId: Int) {
        // This request uses its own callbacks instead of defaultEntityObserver, so the loading
        // indicator is left untouched and a lost network shows the generic error text.
        val disposable = getQuiz.buildUseCaseSingle(userId, quizId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { quiz ->
                            (view as LessonDetailTextView).launchLinkedQuiz(quizItemMapper(quiz))
                        },
                        { e -> view?.showError("error ${e.message}") }
                )

        // Adding the subscription here lets onStop cancel a quiz fetch that is still in flight.
        this.disposable.add(disposable)
    }

    override fun showInView(content: Lesson) {
        (view as LessonDetailTextView).renderDetail(lessonDetailTextModelMapper(content))
    }

}
