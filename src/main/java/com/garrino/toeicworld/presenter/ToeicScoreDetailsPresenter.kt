/*
 * Loads the detailed TOEIC score for a user and test id and renders it after mapping it with
 * toeicScoreDetailsModelMapper. The call order is fixed in initialize: store the view, show
 * loading, then subscribe on the io scheduler with results observed on the main thread. showInView
 * relies on the stored view being a ToeicScoreDetailsView.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.user.ToeicScore
import com.garrino.toeicworld.domain.user.interactor.GetToeicScoreDetails
import com.garrino.toeicworld.model.toeicScoreDetailsModelMapper
import com.garrino.toeicworld.view.ToeicScoreDetailsView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ToeicScoreDetailsPresenter(private val getToeicScoreDetails : GetToeicScoreDetails) : BasePresenter<ToeicScore>() {

    fun initialize(view: ToeicScoreDetailsView, userId: Int, toeicId: Int) {
        this.view = view
        this.showViewLoading()
        this.getToeicScore(userId, toeicId)
    }

    private fun getToeicScore(userId: Int, toeicId: Int) {
        getToeicScoreDetails.buildUseCaseSingle(userId, toeicId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this.defaultEntityObserver<ToeicScore>())
    }

    override fun showInView(content: ToeicScore) {
        val toeicScoreDetails = toeicScoreDetailsModelMapper(content)
        (view as ToeicScoreDetailsView).renderToeicScoreDetails(toeicScoreDetails)
    }

}
