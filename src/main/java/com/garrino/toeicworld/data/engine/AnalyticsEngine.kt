/*
 * Wraps Firebase Analytics so callers can log screen views, events and a role user property. Every
 * public logging call builds a Bundle and passes it to the private logEvent, which is the only
 * place that calls Firebase's logEvent. Before sending, logEvent shortens event names at or over
 * MAX_NAME_FIREBASE characters and keeps the full name in the bundle. The companion holds the
 * string constants used as screen names, event names and role values.
 */
package com.garrino.toeicworld.data.engine

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsEngine(context: Context) {

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    /**
     * Every screen shares one event named "screen", and the screen itself goes under the "screen"
     * key.
     */
    fun logScreen(screen: String) {
        val bundle = Bundle()
        bundle.putString("screen", screen)
        logEvent("screen", bundle)
    }

    fun logEvent(event: String) {
        logEvent(event, Bundle())
    }

    fun logEvent(event: String, name: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name)
        logEvent(event, bundle)
    }

    /**
     * Example: a 45-character name is sent as its first 38 characters, with the full name under
     * ITEM_NAME. Because the check is >=, a name of exactly 38 characters also gets ITEM_NAME,
     * though its text stays the same. This put replaces any ITEM_NAME that logEvent(event, name)
     * set.
     */
    private fun logEvent(event: String, bundle: Bundle) {
        var eventLimitLength = event

        // truncate string to respect MAX_NAME_FIREBASE characters
        // truncated data will be save in bundle
        if (event.length >= MAX_NAME_FIREBASE) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event)
            eventLimitLength = event.substring(0, MAX_NAME_FIREBASE)
        }
        firebaseAnalytics.logEvent(eventLimitLength, bundle)
    }

    /**
     * The role values defined here are the PROPERTY_ROLE_* constants.
     */
    fun logUserProperty(role: String) {
        firebaseAnalytics.setUserProperty(PROPERTY_ROLE, role)
    }

    companion object {
        // screens
        const val SCREEN_REVISION_TAB_LESSON = "tab_revision_lecons"
        const val SCREEN_REVISION_TAB_QUIZ = "tab_revision_tests"
        const val SCREEN_TOEIC_TAB = "tab_simulation"
        const val SCREEN_PREMIUM_TAB = "tab_premium"
        const val SCREEN_ACCOUNT_TAB_STATS = "tab_my_account_stats"
        const val SCREEN_ACCOUNT_TAB_SETTINGS = "tab_my_account_settings"
        const val SCREEN_LESSON_ID = "lecons_ID_"
        const val SCREEN_QUIZ_ID = "test_ID_"

        // events
        const val EVENT_BECOME_PREMIUM = "clic_devenir_premium"
        const val EVENT_EXPLANATION_GO_PREMIUM = "clic_explication_go_premium"
        const val EVENT_LESSON_GO_PREMIUM = "clic_lecon_go_premium"
        const val EVENT_REVISION_PART = "clic_categorie"
        const val EVENT_TOEIC_REAL = "clic_toeic_reel"
        const val EVENT_TOEIC_REAL_START = "start_toeic_reel"
        const val EVENT_TOEIC_HALF_REAL = "clic_toeic_semi_reel"
        const val EVENT_TOEIC_HALF_REAL_START = "start_toeic_semi_reel"

        // user's properties
        const val PROPERTY_ROLE_UNKNOWN = "non-inscrit"
        const val PROPERTY_ROLE_REGISTERED = "inscrit"
        const val PROPERTY_ROLE_PREMIUM = "premium"

        /**
         * Returns a new wrapper on each call, while FirebaseAnalytics.getInstance gives back
         * Firebase's shared instance.
         */
        fun getInstance(context: Context) = AnalyticsEngine(context)
    }
}

private const val PROPERTY_ROLE = "role"

private const val TAG = "AnalyticsEngine"

/**
 * Longest event name sent as is; logEvent cuts longer names to this length.
 */
private const val MAX_NAME_FIREBASE = 38
