/*
 * Loads one question of a quiz for a user and renders its details in a QuestionDetailsView. The
 * result flag is fixed at construction and is passed to the mapper with every loaded question;
 * initialize sets the view and the loading state before starting the background query.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.question.Question
import com.garrino.toeicworld.domain.question.interactor.GetDetails
import com.garrino.toeicworld.model.questionDetailsMapper
import com.garrino.toeicworld.view.QuestionDetailsView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class QuestionDetailsPresenter(
    private val getDetails: GetDetails, private val result: Boolean
) : BasePresenter<Question>() {
    fun initialize(view: QuestionDetailsView, userId: Int, id: Int, quizId: Int) {
        this.view = view
        showViewLoading()
        // The id argument is used as the question id.
        getDetails(userId, id, quizId)
    }

    private fun getDetails(userId: Int, questionId: Int, quizId: Int) {
        getDetails.buildUseCaseSingle(userId, questionId, quizId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(defaultEntityObserver())
    }

    override fun showInView(content: Question) {
        (view as QuestionDetailsView).renderDetails(questionDetailsMapper(result, content))
    }
}
