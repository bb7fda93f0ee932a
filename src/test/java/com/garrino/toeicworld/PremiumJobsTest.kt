/*
 * Checks the Premium tab against the purchases the billing client reports: none for the offer, and
 * a stored paid subscription for a premium user. Each test opens the tab, waits until one expected
 * text shows, then reads every text in the window. The terms pages are checked through the HTML
 * their WebView loaded. The purchase list is class-level state, so it is emptied after each test.
 */
package com.garrino.toeicworld

import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.garrino.toeicworld.ui.activity.HomeActivity
import com.garrino.toeicworld.ui.fragment.GeneralConditionFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 13 to 15: the Premium tab, managing the subscription, and the terms of use and of sale. */
@RunWith(RobolectricTestRunner::class)
class PremiumJobsTest {

    @After
    fun clearPurchases() {
        // Without this, the purchase added by premiumUserManagesTheSubscriptionInTheStore would
        // make later tests in the same run start as premium.
        BillingClient.purchases.clear()
    }

    /** Opens the Premium tab from the bottom bar and waits until it shows [text]. */
    private fun premiumTab(home: HomeActivity, text: String): List<String> {
        home.findViewById<View>(R.id.action_premium).performClick()
        AppDriver.waitFor { AppDriver.texts(home.window.decorView).any { it.contains(text) } }
        return AppDriver.texts(home.window.decorView)
    }

    @Test
    fun premiumTabShowsTheOfferAndAnUnpaidPurchaseLeavesTheUserNonPremium() {
        val home = AppDriver.startApp()
        val texts = premiumTab(home, "4,99 €/month")
        assertTrue(texts.toString(), texts.containsAll(listOf("3 day(s) free trial", "Start the free trial")))
        assertTrue(texts.toString(), "Manage subscription" !in texts)

        home.findViewById<View>(R.id.subscribe_button).performClick()
        // With no purchase completed, the tab reports the failure and keeps the offer layout, not
        // the premium one.
        AppDriver.waitFor { "The purchase could not be completed." in AppDriver.texts(home.window.decorView) }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.go_premium_layout).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.is_premium_layout).visibility)
    }

    @Test
    fun premiumUserManagesTheSubscriptionInTheStore() {
        // The purchase is added before the app starts, so it is already present when Home reads
        // the purchases.
        BillingClient.purchases.add(Purchase(PURCHASE, "signature"))
        val home = AppDriver.startApp()
        val texts = premiumTab(home, "Manage subscription")
        assertTrue(texts.toString(), "Start the free trial" !in texts && "Go premium" !in texts)

        home.findViewById<View>(R.id.unsubscribe_premium_cta).performClick()
        val intent = AppDriver.nextStarted(home)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/store/account/subscriptions", intent.dataString)
    }

    @Test
    fun termsOfUseAndOfSaleComeFromTheServer() {
        val home = AppDriver.startApp()
        premiumTab(home, "Terms of use")
        for ((link, title) in listOf(R.id.cgu to "Terms of use", R.id.cgv to "Terms of sale")) {
            home.findViewById<View>(link).performClick()
            AppDriver.waitFor {
                val page = home.supportFragmentManager.findFragmentByTag(GeneralConditionFragment.TAG)?.view
                    ?.findViewById<WebView>(R.id.generalCondition)
                // The terms page is found by its fragment tag. The loop waits until the page holds
                // the heading of the link just tapped.
                page != null && shadowOf(page).lastLoadDataWithBaseURL?.data?.contains("<h1>$title</h1>") == true
            }
            assertTrue("Terms of use and sale" in AppDriver.texts(home.window.decorView))
            home.onBackPressed()
            // Waiting for the link to reappear makes the next pass click the Premium page's link
            // rather than act on the closing terms page.
            AppDriver.waitFor { home.findViewById<View>(R.id.cgv) != null }
        }
    }

    companion object {
        /** A paid monthly subscription, as the store returns it; the mock exam tests use it too. */
        const val PURCHASE = """{"orderId":"GPA.0000-0000","packageName":"com.garrino.toeicworld",
            "productId":"com.garrino.toeicworld.abonnement.1month","purchaseTime":1700000000000,
            "purchaseState":0,"purchaseToken":"token","autoRenewing":true}"""
    }
}
