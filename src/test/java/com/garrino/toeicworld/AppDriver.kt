package com.garrino.toeicworld

import android.app.Activity
import android.content.ContentProvider
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garrino.toeicworld.data.database.ScoreDatabase
import com.garrino.toeicworld.ui.activity.HomeActivity
import com.garrino.toeicworld.ui.activity.LoadingActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Does the host's part for the tests and the start command: launches LoadingActivity as Android
 * would, runs the main looper while the app's background work goes on, and starts each activity
 * the app asks for.
 */
@Suppress("UNCHECKED_CAST")
object AppDriver {

    /** Runs the main looper until [done] holds, or fails after [seconds]. */
    fun waitFor(seconds: Int = 15, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Creates the content providers of the manifest, as Android does before the app runs. */
    private fun installProviders() {
        val context: Context = RuntimeEnvironment.getApplication()
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers
            ?.forEach { Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority) }
    }

    /** The activities started through [start] in this process, oldest first. */
    private val task = mutableListOf<ActivityController<out Activity>>()

    /** Each start is a new process: the score database singleton and the activities of the last one are gone. */
    private fun newProcess() {
        task.clear()
        ScoreDatabase::class.java.getDeclaredField("INSTANCE").apply {
            isAccessible = true
            (get(null) as ScoreDatabase?)?.close()
            set(null, null)
        }
    }

    fun launchLoading(): ActivityController<LoadingActivity> {
        newProcess()
        installProviders()
        return Robolectric.buildActivity(LoadingActivity::class.java).setup()
    }

    /** The intent the activity started next, once the app has started one. */
    fun nextStarted(activity: Activity): Intent {
        var intent: Intent? = null
        waitFor { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent!!
    }

    /**
     * Starts the activity of [intent] as the host would. For a singleTask activity already open,
     * the activities above it close and the intent reaches it through onNewIntent.
     */
    fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        val launchMode = RuntimeEnvironment.getApplication().packageManager.getActivityInfo(intent.component!!, 0).launchMode
        val open = task.indexOfFirst { it.get().javaClass == type && !it.get().isFinishing }
        val controller = if (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && open >= 0) {
            task.drop(open + 1).forEach { it.get().finish() }
            task[open].newIntent(intent)
        } else {
            Robolectric.buildActivity(type, intent).setup().also { task += it }
        }
        waitFor { true }
        return controller.get() as T
    }

    /** The controller of [activity], started through [start], to stop or recreate it as the host would. */
    fun <T : Activity> controller(activity: T): ActivityController<T> = task.first { it.get() === activity } as ActivityController<T>

    /** From the app's start to Home, against the stub server. */
    fun startApp(): HomeActivity = start(nextStarted(launchLoading().get()))

    /** The texts a person sees on the screen, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
