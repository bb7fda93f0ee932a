/*
 * Loads all TOEIC scores of a user and renders them as a list on a ToeicScoreListView. It uses the
 * GetToeicScore use case with only the user id, whereas ToeicResultScorePresenter also passes a
 * test id. initialize sets the view and loading state before the request, and showInView maps the
 * whole list in one call before handing it over.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.user.ToeicScore
import com.garrino.toeicworld.domain.user.interactor.GetToeicScore
import com.garrino.toeicworld.model.toeicScoreModelListMapper
import com.garrino.toeicworld.view.ToeicScoreListView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ToeicScoreListPresenter(private val getToeicScore: GetToeicScore) : BasePresenter<List<ToeicScore>>() {

    fun initialize(view: ToeicScoreListView, userId: Int) {
        this.view = view
        this.showViewLoading()
        this.getToeicScoreList(userId)
    }

    private fun getToeicScoreList(userId: Int) {
        getToeicScore.buildUseCaseSingle(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this.defaultEntityObserver<List<ToeicScore>>())
    }

    override fun showInView(content: List<ToeicScore>) {
        val toeicScores = toeicScoreModelListMapper(content)

        (view as ToeicScoreListView).renderToeicScoreList(toeicScores)
    }

}
