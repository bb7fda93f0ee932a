/*
 * Wraps the Play Billing client in RxJava Singles for the monthly subscription: querying owned
 * purchases, building the price offer and launching the purchase flow. The client is built lazily
 * from the current top activity once Play services are made available, and is then connected. Each
 * public method first obtains that client and runs its request through executeServiceRequest,
 * which reconnects when the connection flag is down. Purchase results do not come back from the
 * launch call. They arrive through onPurchasesUpdated, which completes the emitter that
 * subscribePremium stored, so that field is state shared between the two. release ends the
 * connection, and the next request then builds a fresh client.
 */
package com.garrino.toeicworld.data.source

import android.app.Activity
import android.text.TextUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.garrino.toeicworld.utils.log
import com.garrino.toeicworld.domain.billing.BillingInfo
import com.garrino.toeicworld.domain.billing.Period
import com.garrino.toeicworld.domain.billing.PremiumOffer
import com.google.android.gms.common.GoogleApiAvailability
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

class BillingService(private val getTopActivity: () -> Activity?) : PurchasesUpdatedListener {

    /**
     * Null until initPlayBilling builds it. release clears it again only when the client reports
     * ready, and getBillingClient rebuilds it whenever it is null.
     */
    private var billingClient: BillingClient? = null

    /**
     * Set by each subscribePremium call and completed by onPurchasesUpdated. A newer call replaces
     * it, so only the latest purchase flow receives a result.
     */
    private var emitter: SingleEmitter<Boolean>? = null

    /**
     * True after a setup callback with OK and false after a disconnect. executeServiceRequest
     * reads it to choose between running a request now and reconnecting first.
     */
    private var isServiceConnected: Boolean = false

    /**
     * Returns the cached client at once. Otherwise creation runs on the main thread, and the
     * Single emits only once Play services report success and the connection setup completes; it
     * fails if no activity is available.
     */
    private fun getBillingClient(): Single<BillingClient> {
        return when (val billingClient = billingClient) {
            null -> {
                Single.create<BillingClient> { emitter ->
                    val activity = getTopActivity.invoke()
                    if (activity != null) {
                        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity)
                                .addOnSuccessListener { initPlayBilling(activity, emitter) }
                    } else if (!emitter.isDisposed) {
                        emitter.onError(IllegalStateException("No activity found"))
                    }
                }.subscribeOn(AndroidSchedulers.mainThread())
            }
            else -> Single.just(billingClient)
        }
    }

    /**
     * Registers this object as the purchases listener, which is how the results of
     * launchBillingFlow reach onPurchasesUpdated.
     */
    private fun initPlayBilling(activity: Activity, e: SingleEmitter<BillingClient>) {
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        // The field is assigned before connecting, so the getBillingClient call inside
        // startServiceConnection returns this same client instead of starting a second creation.
        startServiceConnection(Runnable {
            if (!e.isDisposed) {
                e.onSuccess(billingClient!!)
            }
            log(TAG, "Setup successful.")
        })
    }

    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        // Connects asynchronously. Only an OK setup raises the flag and runs the pending action;
        // any other code leaves the flag as it was and skips the action.
        getBillingClient().subscribeOn(Schedulers.io()).subscribe(Consumer { client ->
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingResponseCode.OK) {
                        isServiceConnected = true
                        executeOnSuccess?.run()
                    }
                }

                override fun onBillingServiceDisconnected() {
                    isServiceConnected = false
                }
            })
        })
    }

    private fun executeServiceRequest(runnable: Runnable) {
        // When connected, the request runs directly on the caller's thread.
        if (isServiceConnected) {
            runnable.run()
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable)
        }
    }

    /**
     * Emits the subscription purchases the store currently reports for this account, after making
     * sure the client exists and is connected.
     */
    fun getDetails(): Single<List<Purchase>> {
        return getBillingClient().flatMap { client ->
            return@flatMap Single.create<List<Purchase>> { e ->
                executeServiceRequest(getPurchaseDetailsRequest(client, e))
            }
        }
    }

    private fun getPurchaseDetailsRequest(client: BillingClient, e: SingleEmitter<List<Purchase>>) = Runnable {
        // Synchronous query for subscription purchases. A null purchase list is emitted as an
        // empty list, and any non-OK code becomes an error carrying that code.
        val result = client.queryPurchases(BillingClient.SkuType.SUBS)
        if (!e.isDisposed) {
            if (result.responseCode == BillingResponseCode.OK) {
                e.onSuccess(result.purchasesList ?: listOf())
            } else {
                val error = Throwable("Got an error response trying to query subscription purchases ${result.responseCode}")
                e.onError(error)
                log(TAG, error)
            }
        }
    }

    /**
     * Emits the offer for the monthly subscription, built from its store details and the account's
     * purchase history.
     */
    fun getBillingInfo(): Single<BillingInfo> {
        return getBillingClient().flatMap { client ->
            return@flatMap Single.create<BillingInfo> { e ->
                executeServiceRequest(getQuerySkuDetailsRequest(client, e))
            }
        }
    }

    private fun getQuerySkuDetailsRequest(client: BillingClient, e: SingleEmitter<BillingInfo>) = Runnable {
        val params = SkuDetailsParams.newBuilder()
        val skus = ArrayList<String>()
        skus.add(ABONNEMENT_1MOIS)
        params.setSkusList(skus).setType(BillingClient.SkuType.SUBS)
        // The purchase history query is nested inside the details callback, so both response codes
        // are available together. Success needs both codes to be OK and at least one details
        // entry.
        client.querySkuDetailsAsync(params.build()) { responseCodeSKU, skuDetailsList ->
            client.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS) { responseCodePurchase, list ->
                if (responseCodeSKU.responseCode == BillingResponseCode.OK && responseCodePurchase.responseCode == BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                    // Picks the entry whose SKU matches the monthly subscription rather than
                    // relying on list order.
                    val details = skuDetailsList.find { skuDetails: SkuDetails ->
                        TextUtils.equals(skuDetails.sku, ABONNEMENT_1MOIS)
                    }!!
                    if (!e.isDisposed) {
                        e.onSuccess(BillingInfo(getOffer(details, list)))
                    }
                } else {
                    if (!e.isDisposed) {
                        val error = Throwable("Unsuccessful query Error code. SKU : code ${responseCodeSKU.responseCode} ${responseCodeSKU.debugMessage} | Purchase : ${responseCodePurchase.responseCode} ${responseCodePurchase.debugMessage}")
                        e.onError(error)
                        log(TAG, error)
                    }
                }
            }
        }
    }

    /**
     * Chooses the price to show: the introductory price only when one exists and the history holds
     * no record of this subscription, otherwise the regular price. The period comes from
     * freeTrialPeriod and is parsed only when that string is non-empty. Example: an introductory
     * price with an empty history gives the introductory price, while one past record of the SKU
     * gives skuDetails.price.
     */
    private fun getOffer(skuDetails: SkuDetails, purchasesList: List<PurchaseHistoryRecord>?): PremiumOffer {
        val introductoryPrice = skuDetails.introductoryPrice
        val introductoryPricePeriod = skuDetails.freeTrialPeriod
        var period: Period? = null
        if (!TextUtils.isEmpty(introductoryPricePeriod)) {
            period = Period.parse(introductoryPricePeriod)
        }

        // Becomes true once any history record lists the monthly SKU; a null history leaves it
        // false.
        var coupon = false
        purchasesList?.forEach {
            if (it.skus.contains(ABONNEMENT_1MOIS)) {
                coupon = true
            }
        }
        return if (!TextUtils.isEmpty(introductoryPrice) && !coupon) {
            PremiumOffer(introductoryPrice, period)
        } else {
            PremiumOffer(skuDetails.price, period)
        }
    }

    /**
     * Stores the emitter in the field before launching, because the outcome arrives later through
     * onPurchasesUpdated and not from this request.
     */
    fun subscribePremium(): Single<Boolean> {
        return getBillingClient().flatMap { client ->
            return@flatMap Single.create<Boolean> { e ->
                emitter = e
                executeServiceRequest(getPurchaseFlowRequest(client, e))
            }
        }
    }

    /**
     * Fetches the subscription details again and launches the flow with the first entry returned.
     * It signals an error if no top activity is found at that point.
     */
    private fun getPurchaseFlowRequest(client: BillingClient, e: SingleEmitter<Boolean>) = Runnable {
        log(TAG, "Launching in-app purchase flow.")
        val params = SkuDetailsParams.newBuilder()
        val skus = ArrayList<String>()
        skus.add(ABONNEMENT_1MOIS)
        params.setSkusList(skus).setType(BillingClient.SkuType.SUBS)
        client.querySkuDetailsAsync(params.build()) { result, skuDetailsList ->
            if (result.responseCode == BillingResponseCode.OK && skuDetailsList?.isNotEmpty() == true) {
                val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList[0]).build()
                val activity = getTopActivity.invoke()
                if (activity == null || client.launchBillingFlow(activity, flowParams) == null) {
                    e.onError(IllegalStateException("No activity found"))
                }
            }
        }
    }

    /**
     * Maps the store result to a Boolean on the stored emitter. OK gives true only if some
     * purchase is in the PURCHASED state, so a pending purchase gives false. Already owned gives
     * true. Cancellation and any other code give false rather than an error.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        log(TAG, "onPurchasesUpdated ${billingResult.responseCode}")
        // A local copy lets the mutable field be smart-cast and checked once.
        val emitter = emitter
        if (emitter != null && !emitter.isDisposed) {
            when (billingResult.responseCode) {
                BillingResponseCode.OK -> {
                    emitter.onSuccess(purchases?.any { it.purchaseState == Purchase.PurchaseState.PURCHASED } == true)
                }
                BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    emitter.onSuccess(true)
                }
                BillingResponseCode.USER_CANCELED -> {
                    emitter.onSuccess(false)
                    log(TAG, Throwable("onPurchasesUpdated() - user cancelled the purchase flow - skipping"))
                }
                else -> {
                    emitter.onSuccess(false)
                    log(TAG, Throwable("onPurchasesUpdated() got unknown resultCode: ${billingResult.responseCode} ${billingResult.debugMessage}"))
                }
            }
        }
    }

    /**
     * Ends the connection only for a ready client and then drops it, so the next request goes
     * through creation again.
     */
    fun release() {
        log(TAG, "release")
        if (billingClient?.isReady == true) {
            billingClient?.endConnection()
            billingClient = null
        }
    }

    companion object {
        private const val TAG = "BillingService"

        /**
         * The only SKU requested in the detail queries and used to build the offer and the
         * purchase flow.
         */
        private const val ABONNEMENT_1MOIS = "com.garrino.toeicworld.abonnement.1month"
    }
}
