/*
 * Loads one TOEIC score for a user and test id off the main thread and shows it through
 * renderToeicScore, mapped to a view model. initialize stores the view and shows loading before
 * starting the request. showInView casts the stored view to ToeicScoreView, so the view passed to
 * initialize must be of that type.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.user.ToeicScore
import com.garrino.toeicworld.domain.user.interactor.GetToeicScore
import com.garrino.toeicworld.model.toeicScoreModelMapper
import com.garrino.toeicworld.view.ToeicScoreView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ToeicResultScorePresenter(private val getToeicScore: GetToeicScore) : BasePresenter<ToeicScore>() {

    fun initialize(view: ToeicScoreView, userId: Int, id : Int) {
        this.view = view
        this.showViewLoading()
        this.getToeicScore(userId, id)
    }

    private fun getToeicScore(userId: Int, id: Int) {

            getToeicScore.buildUseCaseSingle(userId, id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this.defaultEntityObserver<ToeicScore>())

    }

    override fun showInView(content: ToeicScore) {
        (view as ToeicScoreView).renderToeicScore(toeicScoreModelMapper(content))
    }

}
