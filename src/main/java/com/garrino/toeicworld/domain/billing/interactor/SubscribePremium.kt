/*
 * Use case returning the repository's subscription Completable unchanged; completion or error
 * comes entirely from BillingRepository.
 */
package com.garrino.toeicworld.domain.billing.interactor

import com.garrino.toeicworld.domain.billing.repository.BillingRepository

import io.reactivex.rxjava3.core.Completable

class SubscribePremium(private val billingRepository: BillingRepository) {

    fun buildUseCase(): Completable {
        return billingRepository.subscribePremium()
    }
}
