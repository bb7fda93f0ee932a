/*
 * Use case passing billing-info requests straight to the injected BillingRepository, adding no
 * scheduling, caching or error handling of its own.
 */
package com.garrino.toeicworld.domain.billing.interactor

import com.garrino.toeicworld.domain.billing.BillingInfo
import com.garrino.toeicworld.domain.billing.repository.BillingRepository

import io.reactivex.rxjava3.core.Single

class GetBillingInfo(private val billingRepository: BillingRepository) {
    fun buildUseCaseSingle(): Single<BillingInfo> {
        return billingRepository.getBillingInfo()
    }
}
