/*
 * Sends user tags to OneSignal, storing each Boolean as the string true or false. The rating tag
 * is always set to true.
 */
package com.garrino.toeicworld.data.utils

import com.onesignal.OneSignal

fun sendOneSignalPremium(isPremium: Boolean) {
    OneSignal.sendTag(PREMIUM, isPremium.toString())
}

fun sendOneSignalSubscribe(isSubscribe: Boolean) {
    OneSignal.sendTag(SUBSCRIBE, isSubscribe.toString())
}

fun sendOneSignalRating() {
    OneSignal.sendTag(RATING, true.toString())
}

private const val PREMIUM = "Premium"
private const val SUBSCRIBE = "Inscrit"
private const val RATING = "rating"
