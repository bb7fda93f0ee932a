/*
 * Drives the app from its loading screen under Robolectric against the HTTP server named by the
 * toeic.server system property, then checks what the user sees and which activity starts next.
 * Some tests point that property elsewhere: at a local port where nothing listens, or at a
 * one-path server that serve builds. restoreServer then puts the property back and stops that
 * server after each test, so the next test reaches the stub again. AppDriver launches and follows
 * activities, and alert waits until the AlertDialogFragment has a view before a test reads it.
 */
package com.garrino.toeicworld

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.garrino.toeicworld.ui.activity.HomeActivity
import com.garrino.toeicworld.ui.activity.LoadingActivity
import com.garrino.toeicworld.ui.fragment.dialog.AlertDialogFragment
import com.garrino.toeicworld.utils.getDataBase
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.ServerSocket

/** Jobs 1 (start), 20 (reset the content) and 23 (urgent message), each run from the app's start. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {

    private val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Read when the instance is made, before any test changes the property, so it keeps the stub
     * server's address for the restores.
     */
    private val stubServer = System.getProperty("toeic.server")
    /**
     * Set only by serve; when a test serves nothing it stays null and restoreServer skips the
     * stop.
     */
    private var ownServer: HttpServer? = null

    @After
    fun restoreServer() {
        System.setProperty("toeic.server", stubServer)
        // A delay of 0 stops the server at once instead of waiting for open exchanges.
        ownServer?.stop(0)
    }

    @Test
    fun startDownloadsTheDatabaseWithProgressOpensHomeAndOfflineUsesTheStoredOne() {
        val loading = AppDriver.launchLoading().get()
        assertEquals(HomeActivity::class.java.name, AppDriver.nextStarted(loading).component!!.className)
        assertEquals(100, loading.findViewById<ProgressBar>(R.id.progressBar).progress)
        assertTrue(app.getDatabasePath(getDataBase(app)).isFile)

        // The offline launch depends on the database file stored by the first launch just above,
        // so these two steps must stay in this order.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = AppDriver.launchLoading().get()
        assertEquals(HomeActivity::class.java.name, AppDriver.nextStarted(offline).component!!.className)
    }

    @Test
    fun aNewerServedBuildBlocksTheStartWithTheUpdateDialog() {
        // The test treats an android_version of 14 as newer than the build, so the loading screen
        // stops on this dialog instead of opening Home.
        serve("/MobileApps/MiseAJourForcee/mise_a_jour_forcee.json",
            """{"toeic-world": {"android_version": 14, "update_text": "Please update."}}""")
        val loading = AppDriver.launchLoading().get()
        val dialog = alert(loading)
        assertEquals("Please update.", dialog.requireView().findViewById<TextView>(R.id.textDialog).text.toString())
        assertFalse(dialog.isCancelable)

        dialog.requireView().findViewById<Button>(R.id.positiveButton).performClick()
        val store = AppDriver.nextStarted(loading)
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.garrino.toeicworld", store.dataString)
        // Opening the store leaves the loading screen and its dialog in place; only the negative
        // button below finishes it, and starts nothing.
        assertFalse(loading.isFinishing)

        dialog.requireView().findViewById<Button>(R.id.negativeButton).performClick()
        assertTrue(loading.isFinishing)
        assertNull(shadowOf(loading).nextStartedActivity)
    }

    @Test
    fun withTheServerDownAndNoStoredDatabaseTheErrorAndReloadShowThenReloadDownloads() {
        // ServerSocket(0) takes a free port and use closes it at once, so the URL names a port
        // with no listener and the download fails.
        System.setProperty("toeic.server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        val loading = AppDriver.launchLoading().get()
        val error = loading.findViewById<TextView>(R.id.textViewError)
        AppDriver.waitFor { error.isShown }
        assertEquals(app.getString(R.string.loading_error_download), error.text.toString())

        // The property is restored before Reload is clicked, so the retry reaches the stub and
        // goes on to Home.
        System.setProperty("toeic.server", stubServer)
        loading.findViewById<Button>(R.id.buttonReload).apply { assertTrue(isShown) }.performClick()
        assertEquals(HomeActivity::class.java.name, AppDriver.nextStarted(loading).component!!.className)
    }

    @Test
    fun resetContentDeletesTheDatabaseAndTheLoadingScreenDownloadsItAgain() {
        val home = AppDriver.startApp()
        val database = app.getDatabasePath(getDataBase(app))
        home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.action_profile
        AppDriver.waitFor { home.findViewById<ViewPager>(R.id.viewPager) != null }
        // The clean-database item sits on the profile pager's second page, at index 1.
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        AppDriver.waitFor { home.findViewById<LinearLayout>(R.id.itemCleanDatabase)?.isShown == true }

        home.findViewById<LinearLayout>(R.id.itemCleanDatabase).performClick()
        assertFalse(database.exists())
        assertTrue(home.isFinishing)
        // Home started the loading screen as it finished, and following that intent runs the
        // download again.
        val loading: LoadingActivity = AppDriver.start(AppDriver.nextStarted(home))
        assertEquals(HomeActivity::class.java.name, AppDriver.nextStarted(loading).component!!.className)
        assertTrue(database.isFile)
    }

    @Test
    fun theUrgentMessageShowsOnHomeOncePerVersion() {
        val home = AppDriver.startApp()
        val dialog = alert(home)
        assertEquals(listOf("Service notice", "New practice content is coming soon.", "OK"),
            AppDriver.texts(dialog.requireView()))
        dialog.requireView().findViewById<Button>(R.id.positiveButton).performClick()
        AppDriver.waitFor { home.supportFragmentManager.findFragmentByTag("AlertDialogFragment") == null }

        val again = AppDriver.startApp()
        // The test waits two seconds so that a late alert would have time to show before the
        // check.
        val end = System.currentTimeMillis() + 2000
        AppDriver.waitFor { System.currentTimeMillis() > end }
        assertNull(again.supportFragmentManager.findFragmentByTag("AlertDialogFragment"))

        // A newer message with a title only shows with its title (the stored database opens Home).
        serve("/notifications/urgent/urgent_push_notification.json",
            """{"toeic-world": {"notif_android": true, "message_version": 2, "update_title": "Maintenance tonight"}}""")
        // With message_version 2 the alert shows again, and with only update_title given it shows
        // the title and OK but no body.
        assertEquals(listOf("Maintenance tonight", "OK"), AppDriver.texts(alert(AppDriver.startApp()).requireView()))
    }

    /** The alert the activity shows, once shown. */
    private fun alert(activity: Activity): AlertDialogFragment {
        val manager = (activity as FragmentActivity).supportFragmentManager
        AppDriver.waitFor { (manager.findFragmentByTag("AlertDialogFragment") as? AlertDialogFragment)?.view != null }
        // The lookup is repeated because the waitFor lambda keeps no result.
        return manager.findFragmentByTag("AlertDialogFragment") as AlertDialogFragment
    }

    /** Serves [body] at [path] from a server of this test, which toeic.server points at. */
    private fun serve(path: String, body: String) {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default;
        // only the given path is served.
        ownServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext(path) { exchange ->
                val bytes = body.toByteArray()
                // The length sent up front equals the bytes written, and closing the body through
                // use ends the exchange.
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
        System.setProperty("toeic.server", "http://127.0.0.1:" + ownServer!!.address.port)
    }
}
