/*
 * Loads billing info on an IO thread and, on the main thread, shows the premium offer's price. The
 * free trial period is shown as well when one is present.
 */
package com.garrino.toeicworld.presenter

import com.garrino.toeicworld.domain.billing.BillingInfo
import com.garrino.toeicworld.domain.billing.interactor.GetBillingInfo
import com.garrino.toeicworld.view.BillingInfoListView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class BillingInfoListPresenter(
        private val getPricePremium: GetBillingInfo
) : BasePresenter<BillingInfo>() {

    /**
     * view must be set before the request starts, because showInView casts it to
     * BillingInfoListView.
     */
    fun initialize(view: BillingInfoListView) {
        this.view = view
        showViewLoading()
        this.getProductPrice()
    }

    private fun getProductPrice() {
        getPricePremium.buildUseCaseSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultEntityObserver())
    }

    override fun showInView(content: BillingInfo) {
        (view as BillingInfoListView).renderPrice(content.premiumOffer.price)
        // When freeTrialPeriod is null, renderFreeTrialPeriod is not called at all.
        content.premiumOffer.freeTrialPeriod?.let { (view as BillingInfoListView).renderFreeTrialPeriod(it) }
    }

}
