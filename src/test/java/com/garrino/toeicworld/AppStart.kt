/*
 * Launches the app under Robolectric from its loading screen, then drives the activity that screen
 * starts as Home. Once each screen is ready, show prints its class, its title and its first
 * fifteen texts. It then renders the window into a PNG under target/. Native graphics mode is what
 * lets the drawn bitmap hold real pixels.
 */
package com.garrino.toeicworld

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): launches the app under Robolectric, follows it from LoadingActivity
 * to Home, prints what each screen shows and saves a picture of each under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val loading = AppDriver.launchLoading().get()
        show("Loading", loading)
        val home: Activity = AppDriver.start(AppDriver.nextStarted(loading))
        // Home is shown only once its window holds some text, so the printout and picture are not
        // of an empty layout.
        AppDriver.waitFor { AppDriver.texts(home.window.decorView).isNotEmpty() }
        val tab = home.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        println("Tab: " + tab.menu.findItem(tab.selectedItemId).title)
        show("Home", home)
    }

    private fun show(name: String, activity: Activity) {
        val root = activity.window.decorView
        println("== $name (${activity.javaClass.simpleName}): ${activity.title}")
        AppDriver.texts(root).take(15).forEach { println("   $it") }
        // createBitmap rejects a zero width or height, so the decor view must already be laid out.
        // The target directory must also exist, as the output stream does not create it.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/${name.lowercase()}.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   picture: target/${name.lowercase()}.png")
    }
}
