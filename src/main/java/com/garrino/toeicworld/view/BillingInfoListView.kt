/*
 * Screen contract showing a price string and a free-trial period, which may be null.
 */
package com.garrino.toeicworld.view

import com.garrino.toeicworld.domain.billing.Period

interface BillingInfoListView : LoadDataView {
    fun renderPrice(price: String)
    fun renderFreeTrialPeriod(period: Period?)
}
