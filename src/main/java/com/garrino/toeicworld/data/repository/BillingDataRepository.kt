/*
 * Exposes subscription state and the premium purchase flow as RxJava streams, built on a
 * BillingService (which uses the supplied top-activity lookup) and a VerifySubscriptionService.
 * isSubscribeGooglePlay treats a non-empty transaction list as premium, reports the result to
 * OneSignal and analytics, and falls back to false on any error. subscribePremium runs the
 * purchase flow and, when it reports success, waits one second, re-reads the transactions and
 * sends the first one for verification. release hands teardown to the billing service.
 */
package com.garrino.toeicworld.data.repository

import android.app.Activity
import android.content.Context
import android.util.Base64
import com.garrino.toeicworld.data.engine.AnalyticsEngine
import com.garrino.toeicworld.data.entity.TransactionEntity
import com.garrino.toeicworld.data.source.BillingService
import com.garrino.toeicworld.data.source.VerifySubscriptionService
import com.garrino.toeicworld.utils.log
import com.garrino.toeicworld.data.utils.sendOneSignalPremium
import com.garrino.toeicworld.data.utils.sendOneSignalSubscribe
import com.garrino.toeicworld.domain.billing.BillingInfo
import com.garrino.toeicworld.domain.billing.repository.BillingRepository
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.TimeUnit

/**
 * Contains the source for [BillingRepository]
 *
 * Implementation of [BillingRepository]
 */
class BillingDataRepository(
    private val context: Context,
    getTopActivity: () -> Activity?
) : BillingRepository {

    private val billingService: BillingService =
        BillingService(
            getTopActivity
        )

    private val verifySubscriptionService: VerifySubscriptionService =
        VerifySubscriptionService(context)

    override fun release() {
        billingService.release()
    }

    override fun getBillingInfo(): Single<BillingInfo> {
        return billingService.getBillingInfo()
    }

    override fun isSubscribeGooglePlay(): Single<Boolean> {
        return billingService.getDetails()
            .flatMap { transaction -> Single.just(transaction.isNotEmpty()) }
            .doOnSuccess { premiumEvent(it) }
            .onErrorResumeNext {
                AnalyticsEngine.getInstance(context).logUserProperty("non-inscrit")
                Single.just(false)
            }

    }

    override fun subscribePremium(): Completable {
        return billingService.subscribePremium()
            .flatMapCompletable { userSubscribe ->
                if (userSubscribe)
                    // Verification is chained only when the purchase flow emits true; false is
                    // turned into an error so the returned Completable fails.
                    verifyBilling()
                else
                    Completable.error(Throwable("onPurchases error"))
            }
    }

    /**
     * The subscribe flag is sent as true on every call, and only the premium flag and the user
     * property ("premium" or "inscrit") depend on the argument.
     */
    private fun premiumEvent(premium: Boolean) {
        sendOneSignalPremium(premium)
        sendOneSignalSubscribe(true)
        if (premium) {
            AnalyticsEngine.getInstance(context).logUserProperty("premium")
        } else {
            AnalyticsEngine.getInstance(context).logUserProperty("inscrit")
        }
    }

    private fun verifyBilling(): Completable {
        // Waits one second before re-reading the transactions, then logs a getDetails failure
        // before it propagates to the caller.
        return Single.timer(1, TimeUnit.SECONDS)
            .flatMap { billingService.getDetails() }
            .doOnError { error -> log("billingService.getDetails()", error) }
            .flatMapCompletable { transactionList ->
                if (transactionList.isNotEmpty()) {
                    // Only the first transaction is verified; its original JSON is Base64-encoded
                    // with NO_WRAP, so the receipt has no line breaks, and an empty list completes
                    // without any verification call.
                    verifySubscriptionService.verifySubscription(
                        TransactionEntity(
                            receipt = Base64.encodeToString(
                                transactionList[0].originalJson.toByteArray(),
                                Base64.NO_WRAP
                            ),
                            signature = transactionList[0].signature
                        )
                    )
                } else Completable.complete()
            }
            .doOnError { error -> log("Verify subscription", error) }
    }
}
