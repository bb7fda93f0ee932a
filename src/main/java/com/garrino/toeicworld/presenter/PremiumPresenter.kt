package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.user.interactor.IsPremium
import com.garrino.toeicworld.view.PremiumRoleView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Reports whether the user is premium to a PremiumRoleView.
 */
class PremiumPresenter(private val isPremium: IsPremium) :
    BasePresenter<Any?>() {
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

    public override fun showInView(content: Any?) {
        // Throws if the result is null or not a Boolean; the cast also selects the Boolean
        // overload.
        showInView(content as Boolean)
    }

    protected fun showInView(content: Boolean) {
        val view: PremiumRoleView? = view as PremiumRoleView
        view?.renderPremium(content)
    }
}
