/*
 * Asks whether the current user is premium and passes the Boolean answer to a PremiumRoleView.
 * initialize stores the view and shows loading before the query starts, so the answer, delivered
 * on the main thread, has a view to reach.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.user.interactor.IsPremium
import com.garrino.toeicworld.view.PremiumRoleView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class PremiumPresenter(private val isPremium: IsPremium) :
    BasePresenter<Boolean>() {
    fun initialize(view: PremiumRoleView) {
        this.view = view
        showViewLoading()
        getUserStatus()
    }

    private fun getUserStatus() {
        isPremium.buildUseCaseSingle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(defaultEntityObserver())
    }

    override fun showInView(content: Boolean) {
        (view as PremiumRoleView).renderPremium(content)
    }
}
