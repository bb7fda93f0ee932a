/*
 * Loads a user's progress in the background and shows it, mapped to a view model, in a
 * ProgressView. initialize sets the view and the loading state, then starts the query; the result
 * comes back on the main thread to showInView.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.user.Progress
import com.garrino.toeicworld.domain.user.interactor.GetProgress
import com.garrino.toeicworld.model.progressModelMapper
import com.garrino.toeicworld.view.ProgressView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ProgressPresenter(private val getProgress: GetProgress) :
    BasePresenter<Progress>() {
    fun initialize(view: ProgressView, userId: Int) {
        this.view = view
        showViewLoading()
        // This calls the private getProgress function below, not the use case field of the same
        // name.
        getProgress(userId)
    }

    private fun getProgress(userId: Int) {
        getProgress.buildUseCaseSingle(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(defaultEntityObserver())
    }

    override fun showInView(content: Progress) {
        (view as ProgressView).renderProgress(progressModelMapper(content))
    }
}
