/*
 * Value holder wrapping the one premium offer reported as billing information.
 */
package com.garrino.toeicworld.domain.billing

data class BillingInfo(
    val premiumOffer: PremiumOffer
)
