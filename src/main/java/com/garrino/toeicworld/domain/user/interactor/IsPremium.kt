/*
 * Reports premium status by returning BillingRepository.isSubscribeGooglePlay()'s Single of
 * Boolean as is; no user id is involved.
 */
package com.garrino.toeicworld.domain.user.interactor

import com.garrino.toeicworld.domain.billing.repository.BillingRepository

import io.reactivex.rxjava3.core.Single

class IsPremium(private val billingRepository: BillingRepository) {

    fun buildUseCaseSingle(): Single<Boolean> {
        return  billingRepository.isSubscribeGooglePlay()
    }
}
