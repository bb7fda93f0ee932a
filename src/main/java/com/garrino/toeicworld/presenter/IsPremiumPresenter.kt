/*
 * Asks on an IO thread whether the user is premium and passes the boolean to the view on the main
 * thread. Errors go through the shared observer's network or generic paths.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.user.interactor.IsPremium
import com.garrino.toeicworld.view.IsSubscribeGooglePlayView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class IsPremiumPresenter(private val isPremium: IsPremium) : BasePresenter<Boolean>() {

    /**
     * The loading indicator stays until the shared observer receives the result or an error.
     */
    fun initialize(view: IsSubscribeGooglePlayView) {
        this.view = view
        this.showViewLoading()
        getSubscriptionInfo()
    }

    private fun getSubscriptionInfo() {
        this.isPremium.buildUseCaseSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultEntityObserver())
    }

    override fun showInView(content: Boolean) {
        (view as IsSubscribeGooglePlayView).renderIsSubscribeGooglePlay(content)
    }


}
