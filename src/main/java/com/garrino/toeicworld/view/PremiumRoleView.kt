/*
 * Screen contract receiving one Boolean for whether premium applies, plus LoadDataView's
 * callbacks.
 */
package com.garrino.toeicworld.view

interface PremiumRoleView : LoadDataView {

    fun renderPremium(isPremium: Boolean)

}
