/*
 * Premium offer whose price is a String; freeTrialPeriod defaults to null when omitted.
 */
package com.garrino.toeicworld.domain.billing

data class PremiumOffer(
    val price: String,
    val freeTrialPeriod: Period? = null
)
