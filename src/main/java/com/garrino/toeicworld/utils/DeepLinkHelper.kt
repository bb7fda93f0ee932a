package com.garrino.toeicworld.utils

import android.content.Context
import android.content.Intent
import com.garrino.toeicworld.R
import com.garrino.toeicworld.model.Navigation
import com.garrino.toeicworld.model.Navigation.NavigationBuilder
import com.garrino.toeicworld.ui.activity.HomeActivity
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal

/**
 * Keys of a notification's additional data: "action" = "rating" asks for the rating dialog,
 * otherwise "tab" names the tab to open (toeic, revision, profile or premium).
 */
private const val KEY_ACTION = "action"
private const val KEY_TAB = "tab"
private const val ACTION_RATING = "rating"
private const val TAB_TOEIC = "toeic"
private const val TAB_REVISION = "revision"
private const val TAB_PROFILE = "profile"
private const val TAB_PREMIUM = "premium"

/**
 * Opens HomeActivity on the screen an opened notification names. A notification without a known
 * action or tab starts nothing here.
 */
class DeepLinkHelper(private val context: Context) : OneSignal.NotificationOpenedHandler {

    override fun notificationOpened(result: OSNotificationOpenResult) {
        val data = result.notification.payload.additionalData ?: return
        val intent = if (data.optString(KEY_ACTION) == ACTION_RATING) {
            HomeActivity.buildIntentRating(context)
        } else {
            when (data.optString(KEY_TAB)) {
                TAB_PREMIUM -> HomeActivity.buildIntentPremium(context)
                TAB_TOEIC -> HomeActivity.buildIntent(context, NavigationBuilder().setTabId(R.id.action_toeic).build())
                TAB_REVISION -> HomeActivity.buildIntent(context, NavigationBuilder().setTabId(R.id.action_revision).build())
                TAB_PROFILE -> HomeActivity.buildIntent(context, NavigationBuilder().setTabId(R.id.action_profile).build())
                else -> return
            }
        }
        context.startActivity(intent)
    }

    companion object {
        /**
         * Intent actions of the launcher shortcuts, each opening one tab of HomeActivity.
         */
        const val ACTION_SHORTCUT_TOEIC = "SHORTCUT_TOEIC"
        const val ACTION_SHORTCUT_REVISION = "SHORTCUT_REVISION"
        const val ACTION_SHORTCUT_PROFILE = "SHORTCUT_PROFILE"
        const val ACTION_SHORTCUT_PREMIUM = "SHORTCUT_PREMIUM"

        /**
         * The tab a launcher shortcut's intent action names, or null for any other intent.
         */
        fun getNavigationShortCut(intent: Intent): Navigation? {
            val tabId = when (intent.action) {
                ACTION_SHORTCUT_TOEIC -> R.id.action_toeic
                ACTION_SHORTCUT_REVISION -> R.id.action_revision
                ACTION_SHORTCUT_PROFILE -> R.id.action_profile
                ACTION_SHORTCUT_PREMIUM -> R.id.action_premium
                else -> return null
            }
            return NavigationBuilder().setTabId(tabId).build()
        }
    }
}
