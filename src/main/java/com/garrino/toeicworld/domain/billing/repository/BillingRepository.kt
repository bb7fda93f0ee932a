/*
 * Billing contract used by the interactors: queries return Single, the purchase returns
 * Completable, and release is a plain synchronous call.
 */
package com.garrino.toeicworld.domain.billing.repository

import com.garrino.toeicworld.domain.billing.BillingInfo

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

interface BillingRepository {

    fun getBillingInfo(): Single<BillingInfo>

    fun isSubscribeGooglePlay(): Single<Boolean>

    fun subscribePremium(): Completable

    fun release()

}
