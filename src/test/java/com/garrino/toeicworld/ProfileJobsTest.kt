/*
 * Tests the Profile tab, the rating prompt, and opening Home from a notification or a launcher
 * shortcut, against data each test writes itself. Quiz results are written through the app's
 * repositories on an IO thread and block until stored, so the data exists before the screen that
 * reads it opens. Screens are awaited with settle, which advances both the main looper's clock and
 * real time. They are found through the fragment tree: Profile, then its stats or settings child,
 * then that child's dialogs. Notifications enter through OneSignal's open handler, and shortcuts
 * through the intent read from res/xml/shortcuts.xml.
 */
package com.garrino.toeicworld

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.garrino.asset.manager.AssetManager
import com.garrino.asset.manager.internal.model.DownloadStatus
import com.garrino.learning.core.data.QuizDataBase
import com.garrino.learning.core.data.common.Status
import com.garrino.toeicworld.domain.quiz.QuizType
import com.garrino.toeicworld.ui.activity.HomeActivity
import com.garrino.toeicworld.ui.activity.QuizActivity
import com.garrino.toeicworld.ui.fragment.PremiumFragment
import com.garrino.toeicworld.ui.fragment.ProfileFragment
import com.garrino.toeicworld.ui.fragment.StartToeicFragment
import com.garrino.toeicworld.ui.fragment.dialog.LowRatingDialogFragment
import com.garrino.toeicworld.ui.fragment.dialog.RatingDialogFragment
import com.garrino.toeicworld.ui.fragment.profile.AboutGarrinoFragment
import com.garrino.toeicworld.ui.fragment.profile.SettingsFragment
import com.garrino.toeicworld.ui.fragment.profile.stats.QuizFailedListFragment
import com.garrino.toeicworld.ui.fragment.profile.stats.ToeicScoreDetailsFragment
import com.garrino.toeicworld.ui.fragment.quiz.QuizResultFragment
import com.garrino.toeicworld.ui.view.ChartToeicView
import com.garrino.toeicworld.ui.view.RadarView
import com.garrino.toeicworld.utils.getOldFragment
import com.garrino.toeicworld.utils.getRatingDisplay
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.onesignal.OneSignal
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.xmlpull.v1.XmlPullParser
import java.time.Duration
import kotlin.math.abs

/**
 * Jobs 16 to 19, 21, 22 and 24: the Profile tab (stats and settings), the rating prompt, and
 * opening a screen from a notification or a launcher shortcut. Finished quizzes and mock-exam
 * scores are written through the app's own repositories ([finishQuiz]), as QuizActivity and
 * ToeicActivity do when a user ends one.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {

    /**
     * The application is read again on every access rather than held in a field.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ToeicApplication

    // Helpers of this test only.

    /** Ends a quiz as QuizActivity does: the answers given, the end status, then the score. */
    private fun finishQuiz(quizId: Int, answers: Map<Int, Int>, type: QuizType = QuizType.QUIZ) {
        val user = app.userToeicId
        answers.forEach { (question, answer) ->
            app.questionRepository.setAnswerList(user, question, quizId, listOf(answer)).subscribeOn(Schedulers.io()).blockingGet()
        }
        app.quizRepository.setEndStatus(user, quizId).subscribeOn(Schedulers.io()).blockingGet()
        app.quizRepository.addScore(user, quizId, type).subscribeOn(Schedulers.io()).blockingGet()
    }

    /** Runs the main looper with the clock moving (animations), until [done] holds. */
    private fun settle(seconds: Int = 15, done: () -> Boolean) {
        // The deadline is wall-clock time. Each pass moves the looper 100 ms of virtual time so
        // that animations run. The 20 ms sleep gives background threads time to deliver. check
        // throws "timed out" once the deadline passes without done holding.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun openProfile(home: HomeActivity): ProfileFragment {
        home.findViewById<View>(R.id.action_profile).performClick()
        // Requiring the view means the fragment has created its layout, not merely been added.
        settle { home.getOldFragment() is ProfileFragment && home.getOldFragment()!!.view != null }
        return home.getOldFragment() as ProfileFragment
    }

    private inline fun <reified T : Fragment> child(parent: Fragment): T =
        parent.childFragmentManager.fragments.filterIsInstance<T>().single()

    private inline fun <reified T : Fragment> stats(profile: ProfileFragment): T =
        child<com.garrino.toeicworld.ui.fragment.profile.StatsFragment>(profile).let { child<T>(it) }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun dialog(parent: Fragment, tag: String): View {
        lateinit var found: DialogFragment
        // The fragment is remembered as soon as it exists, but the wait ends only once its dialog
        // is showing.
        settle { (parent.childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.also { found = it }?.dialog?.isShowing == true }
        return found.dialog!!.window!!.decorView
    }

    private fun started(activity: Activity): Intent = AppDriver.nextStarted(activity)

    // Job 16
    @Test
    fun statsShowProgressOverallListeningAndReadingFromFinishedQuizzes() {
        val home = AppDriver.startApp()
        finishQuiz(6011, mapOf(1 to 3, 2 to 5))            // listening, 2 of 2
        finishQuiz(6051, mapOf(13 to 73, 14 to 77, 15 to 81)) // reading, 3 of 3
        val progress = openProfile(home).view!!
        progress.findViewById<View>(R.id.buttonExpandCollapse).performClick()
        // Listening 2 of 19, reading 3 of 20, overall 5 of 39.
        settle { text(progress, R.id.valueProgressReading) == "15%" }
        // 5 / 39 is 12.8, 2 / 19 is 10.5 and 3 / 20 is 15; these are shown as 12%, 10% and 15%,
        // with the fraction dropped.
        assertEquals(listOf("12%", "10%", "15%"),
            listOf(R.id.valueProgressGlobal, R.id.valueProgressListening, R.id.valueProgressReading).map { text(progress, it) })
    }

    // Job 17
    @Test
    fun failedQuizzesAreListedAndOneReopensOnItsResult() {
        val home = AppDriver.startApp()
        finishQuiz(6051, mapOf(13 to 73, 14 to 74, 15 to 82)) // 1 of 3: failed
        finishQuiz(6071, mapOf(24 to 129))                      // 2 of 2: passed
        val failed = stats<QuizFailedListFragment>(openProfile(home))
        val recycler = failed.requireView().findViewById<RecyclerView>(R.id.recycler)
        // Both the adapter count and a laid-out row are required, since the list is filled in the
        // background.
        settle { recycler.adapter!!.itemCount > 0 && recycler.childCount > 0 }
        // Only 6051, at 1 of 3, is under half; 6071, at 2 of 2, is not listed.
        assertEquals(1, recycler.adapter!!.itemCount)
        assertTrue(AppDriver.texts(recycler).toString(), AppDriver.texts(recycler).any { it.contains("Incomplete Sentences - Set 1") })
        recycler.getChildAt(0).performClick()
        dialog(failed, "AlertDialogFragment").findViewById<Button>(R.id.positiveButton).performClick()
        val intent = started(home)
        assertEquals(QuizActivity::class.java.name, intent.component!!.className)
        // The intent is actually started so that the quiz screen can be checked to open on its
        // result fragment.
        val quiz: QuizActivity = AppDriver.start(intent)
        settle { quiz.getOldFragment() is QuizResultFragment }
    }

    // Rule of job 17: a quiz is failed when its score is under half its total.
    @Test
    fun aQuizIsFailedOnlyUnderHalfItsScore() {
        AppDriver.startApp()
        finishQuiz(6011, mapOf(1 to 3, 2 to 6))   // 1 of 2: half
        finishQuiz(6021, mapOf(5 to 17, 6 to 21)) // 0 of 2
        val failed = app.userRepository.getQuizFailedList(app.userToeicId).subscribeOn(Schedulers.io()).blockingGet()
        // 6011, at 1 of 2, is exactly half and so not failed; only 6021, at 0 of 2, is listed.
        assertEquals(listOf(6021), failed.map { it.id })
    }

    // Job 18
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun mockToeicScoresAreListedAndTheirDetailsShowTheRadarChart() {
        val home = AppDriver.startApp()
        finishQuiz(6901, mapOf(27 to 151, 28 to 153, 30 to 162, 31 to 164), QuizType.TOEIC) // parts 1 and 2, 2 of 3 each
        val profile = openProfile(home)
        val list = profile.requireView().findViewById<View>(R.id.toeicScoreList)
        // The details button exists only once a score item is laid out in the pager.
        settle { list.findViewById<View>(R.id.details)?.isShown == true }
        assertEquals(1, (list as ViewPager2).adapter!!.itemCount)
        assertTrue(text(list, R.id.toeicScoreDate).isNotEmpty())
        list.findViewById<View>(R.id.details).performClick()
        // The chart is used only once it is visible, so its size is set before it is drawn below.
        settle { (home.getOldFragment() as? ToeicScoreDetailsFragment)?.view?.findViewById<View>(R.id.chartToeic)?.visibility == View.VISIBLE }
        val chart = home.getOldFragment()!!.requireView().findViewById<ChartToeicView>(R.id.chartToeic)
        val radar = chart.getChildAt(0) as RadarView
        // The radar holds seven axis entries and one data series, for the single exam taken.
        assertEquals(7, radar.property!!.size)
        assertEquals(1, radar.data!!.size)
        // The score region is filled: a picture of the chart holds pixels of the region colour.
        val picture = Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)
        chart.draw(Canvas(picture))
        val region = home.getColor(R.color.radar_chart_region)
        val pixels = IntArray(picture.width * picture.height).also { picture.getPixels(it, 0, picture.width, 0, 0, picture.width, picture.height) }
        // Shifts of 0, 8, 16 and 24 pick the blue, green, red and alpha bytes of each ARGB pixel.
        // A pixel counts when all four bytes are within 2 of the region colour, and more than 1000
        // pixels must count.
        assertTrue(pixels.count { pixel -> (0..24 step 8).all { abs((pixel shr it and 0xff) - (region shr it and 0xff)) <= 2 } } > 1000)
        // Turned, Home keeps the details over the profile it covers.
        val turned = AppDriver.controller(home).recreate().get()
        settle { turned.getOldFragment() is ToeicScoreDetailsFragment }
    }

    // Rule of job 18: each mock exam is listed once, with its latest score.
    @Test
    fun eachMockToeicIsListedOnceWithItsLatestScore() {
        val home = AppDriver.startApp()
        finishQuiz(6901, emptyMap(), QuizType.TOEIC)
        // Both runs of 6901 are stored. The earlier run, with no answers, must not add a second
        // item, and the score shown is the later one.
        finishQuiz(6901, mapOf(27 to 151, 28 to 153, 30 to 162, 31 to 164), QuizType.TOEIC)
        val list = openProfile(home).requireView().findViewById<ViewPager2>(R.id.toeicScoreList)
        settle { list.findViewById<View>(R.id.details)?.isShown == true }
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("65 - 130", text(list, R.id.toeicScore))
    }

    /** Downloads a quiz's media, as a premium user does, and opens the Settings tab of the profile. */
    private fun settingsWithDownloadedMedia(home: HomeActivity): SettingsFragment {
        app.quizRepository.startMediaDownload(6011, "media", "Photographs", intArrayOf(320)).blockingGet()
        // The wait ends only once the asset manager reports the download of quiz 6011 as
        // succeeded.
        AppDriver.waitFor { AssetManager.getDownloadInfo(6011).blockingGet().status == DownloadStatus.SUCCESS }
        val profile = openProfile(home)
        // Tab index 1 is Settings. child then finds the single SettingsFragment, whose type is
        // taken from the return type.
        profile.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        return child(profile)
    }

    // Job 19
    @Test
    fun settingsShowTheSizeOfDownloadedMediaAndDeleteThemOnConfirmation() {
        val home = AppDriver.startApp()
        val settings = settingsWithDownloadedMedia(home)
        val root = settings.requireView()
        // The description ends in KB once the downloaded media have been measured.
        settle { text(root, R.id.cleanDescription).endsWith("KB.") }
        root.findViewById<View>(R.id.itemClean).performClick()
        dialog(settings, "AlertDialogFragment").findViewById<Button>(R.id.positiveButton).performClick()
        settle { text(root, R.id.cleanDescription) == "Downloaded media use 0 B." }
    }

    // Rule of job 17: at most five failed quizzes are listed; a lower score takes the place of the highest kept.
    @Test
    fun theFiveLowestFailedQuizzesAreKept() {
        AppDriver.startApp()
        finishQuiz(6051, mapOf(13 to 73, 14 to 74, 15 to 82)) // 1 of 3
        // 6051 at 1 of 3, then 6011, 6021, 6031 and 6041 at 0, fill the five places. 6052 at 0
        // replaces 6051 as the highest kept. 6061, also at 0, is not lower than any kept score and
        // is dropped.
        listOf(6011, 6021, 6031, 6041, 6052, 6061).forEach { finishQuiz(it, emptyMap()) }
        val failed = app.userRepository.getQuizFailedList(app.userToeicId).subscribeOn(Schedulers.io()).blockingGet()
        // sorted makes the check ignore the order in which the repository returns the list.
        assertEquals(listOf(6011, 6021, 6031, 6041, 6052), failed.map { it.id }.sorted())
    }

    // Rule of job 19: a deletion that Home's stop cut short goes on when Home comes back, and its wait ends.
    @Test
    fun aDeletionCutShortByAStopEndsWhenSettingsComeBack() {
        val home = AppDriver.startApp()
        val settings = settingsWithDownloadedMedia(home)
        settings.requireView().findViewById<View>(R.id.itemClean).performClick()
        dialog(settings, "AlertDialogFragment").findViewById<Button>(R.id.positiveButton).performClick()
        // The stop comes right after the confirmation, while the deletion is still under way.
        AppDriver.controller(home).pause().stop().restart().resume()
        // Once the deletion finishes after the resume, the wait dialog must have been removed.
        settle { settings.childFragmentManager.findFragmentByTag("WaitDialogFragment") == null }
        settle { text(settings.requireView(), R.id.cleanDescription) == "Downloaded media use 0 B." }
    }

    // Job 21
    @Test
    fun settingsOpenOtherAppsAndTheAboutPage() {
        val home = AppDriver.startApp()
        val profile = openProfile(home)
        profile.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val root = child<SettingsFragment>(profile).requireView()
        root.findViewById<View>(R.id.itemOurApps).performClick()
        val store = started(home)
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The link opened is whatever the string resource holds.
        assertEquals(home.getString(R.string.garrino_play_store_url), store.dataString)
        root.findViewById<View>(R.id.itemAbout).performClick()
        settle { home.getOldFragment() is AboutGarrinoFragment }
        assertTrue(AppDriver.texts(home.getOldFragment()!!.requireView()).contains(home.getString(R.string.about_garrino_desc_main)))
    }

    // Job 22
    @Test
    fun leavingAQuizResultAfterFourFinishedQuizzesPromptsARatingAndFourStarsOpenTheStore() {
        val home = AppDriver.startApp()
        // With no answers, each of the four quizzes ends at 0 and counts as finished and failed.
        listOf(6021, 6031, 6041, 6051).forEach { finishQuiz(it, emptyMap()) }
        val quiz = leaveAFailedQuizResult(home)
        val rating = quiz.supportFragmentManager.let { fm ->
            settle { (fm.findFragmentByTag("RatingDialogFragment") as? DialogFragment)?.dialog?.isShowing == true }
            fm.findFragmentByTag("RatingDialogFragment") as RatingDialogFragment
        }
        val view = rating.dialog!!.window!!.decorView
        view.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        view.findViewById<View>(R.id.check).performClick()
        val store = started(quiz)
        assertEquals("market://details?id=" + quiz.packageName, store.dataString)
        // Four stars open the store page for the app's package and close the quiz screen, after
        // which the prompt is no longer due.
        assertTrue(quiz.isFinishing)
        assertTrue(!getRatingDisplay(quiz))
    }

    /** Reopens the first failed quiz on its result, as in job 17, and presses back. */
    private fun leaveAFailedQuizResult(home: HomeActivity): QuizActivity {
        val failed = stats<QuizFailedListFragment>(openProfile(home))
        val recycler = failed.requireView().findViewById<RecyclerView>(R.id.recycler)
        settle { recycler.childCount > 0 }
        // The first row of the failed list is reopened; which quiz it is makes no difference here.
        recycler.getChildAt(0).performClick()
        dialog(failed, "AlertDialogFragment").findViewById<Button>(R.id.positiveButton).performClick()
        val quiz: QuizActivity = AppDriver.start(started(home))
        settle { quiz.getOldFragment() is QuizResultFragment }
        quiz.onBackPressed()
        return quiz
    }

    // Rule of job 22: only finished quizzes count towards the prompt, not those only started.
    @Test
    fun leavingAQuizResultAfterThreeFinishedAndOneStartedQuizzesDoesNotPrompt() {
        val home = AppDriver.startApp()
        listOf(6021, 6031, 6041).forEach { finishQuiz(it, emptyMap()) }
        // 6051 is only marked as in progress, so three quizzes count as finished, one fewer than
        // in the test above.
        QuizDataBase(6051).setStatus(app.userToeicId, Status.PROGRESS)
        val quiz = leaveAFailedQuizResult(home)
        // Waiting for the quiz screen to finish gives the prompt its chance to appear before its
        // absence is checked.
        settle { quiz.isFinishing }
        assertNull(quiz.supportFragmentManager.findFragmentByTag("RatingDialogFragment"))
    }

    // Job 22, on Home: the tenth start of the app prompts a rating, and the count starts again.
    @Test
    fun theTenthStartPromptsARatingOnHomeAndTheNextDoesNot() {
        // Across eleven starts in one test only the tenth shows the prompt, so the count starts
        // over after it and the eleventh shows none.
        val prompted = (1..11).map { AppDriver.startApp().supportFragmentManager.findFragmentByTag("RatingDialogFragment") != null }
        assertEquals((1..11).map { it == 10 }, prompted)
    }

    // Rule of job 22: three stars or fewer open the feedback dialog and its e-mail, not the store.
    // Reached here through a notification asking for a rating.
    @Test
    fun threeStarsOpenTheFeedbackDialogAndItsEmail() {
        val first = AppDriver.startApp()
        // The payload asks for a rating, and Home is then started from the intent recorded on the
        // first activity.
        OneSignal.handleNotificationOpen(JSONObject("""{"action":"rating"}"""))
        val home: HomeActivity = AppDriver.start(started(first))
        val rating = home.supportFragmentManager.findFragmentByTag("RatingDialogFragment") as RatingDialogFragment
        settle { rating.dialog?.isShowing == true }
        rating.dialog!!.window!!.decorView.findViewById<RatingBar>(R.id.ratingBar).rating = 3f
        rating.dialog!!.window!!.decorView.findViewById<View>(R.id.check).performClick()
        // Three stars open the low-rating dialog as a child of the rating dialog, and its contact
        // button starts an e-mail.
        dialog(rating, LowRatingDialogFragment.TAG).findViewById<View>(R.id.contact_team_button).performClick()
        val mail = started(home)
        assertEquals(Intent.ACTION_SEND, mail.action)
        // The e-mail names exactly one recipient.
        assertEquals(listOf("contact@company.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // Unlike four stars, a low rating leaves the prompt due.
        assertTrue(getRatingDisplay(home))
    }

    // Rule of job 22: with no store app to open, four stars still close the prompt.
    @Test
    fun fourStarsWithNoStoreAppCloseThePrompt() {
        val first = AppDriver.startApp()
        OneSignal.handleNotificationOpen(JSONObject("""{"action":"rating"}"""))
        val home: HomeActivity = AppDriver.start(started(first))
        val rating = home.supportFragmentManager.findFragmentByTag("RatingDialogFragment") as RatingDialogFragment
        settle { rating.dialog?.isShowing == true }
        // With activity checking on, Robolectric makes startActivity throw
        // ActivityNotFoundException for an intent that no activity resolves, as with the store
        // intent here.
        shadowOf(app).checkActivities(true)
        rating.dialog!!.window!!.decorView.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        rating.dialog!!.window!!.decorView.findViewById<View>(R.id.check).performClick()
        // The prompt must close even though the store could not be opened.
        settle { home.supportFragmentManager.findFragmentByTag("RatingDialogFragment") == null }
        assertTrue(!getRatingDisplay(home))
    }

    private fun selectedTab(home: FragmentActivity) =
        home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId

    // Job 24, notification: it reaches the Home already open, here over a quiz list.
    @Test
    fun anOpenedNotificationShowsTheTabItNamesInTheOpenHome() {
        val first = AppDriver.startApp()
        val categories = first.findViewById<RecyclerView>(R.id.recycler)
        settle { categories.childCount > 0 }
        (0 until categories.childCount).map { categories.getChildAt(it) }.first { "Photographs" in AppDriver.texts(it) }.performClick()
        // Home is left showing the Photographs quiz list before the notification arrives.
        settle { first.supportFragmentManager.findFragmentByTag("QuizListFragment")?.isVisible == true }
        OneSignal.handleNotificationOpen(JSONObject("""{"tab":"premium"}"""))
        val home: HomeActivity = AppDriver.start(started(first))
        // The notification's intent reaches the Home already running, not a new instance.
        assertSame(first, home)
        settle { home.getOldFragment() is PremiumFragment }
        // The bottom bar's selection follows the tab named in the payload.
        assertEquals(R.id.action_premium, selectedTab(home))
    }

    // Job 24, a Home that a notification opens while none runs: turned, it keeps the tab chosen since.
    @Test
    fun aHomeOpenedOnANotifiedTabKeepsTheChosenTabWhenTurned() {
        val first = AppDriver.startApp()
        // With the first Home finished, the notification has to start a new one.
        first.finish()
        OneSignal.handleNotificationOpen(JSONObject("""{"tab":"premium"}"""))
        val home: HomeActivity = AppDriver.start(started(first))
        settle { home.getOldFragment() is PremiumFragment }
        openProfile(home)
        // After recreation, the tab chosen by hand, Profile, wins over the premium tab named in
        // the notification's intent.
        val turned = AppDriver.controller(home).recreate().get()
        settle { turned.getOldFragment()?.view != null }
        assertTrue(turned.getOldFragment() is ProfileFragment)
        assertEquals(R.id.action_profile, selectedTab(turned))
    }

    // Job 24, launcher shortcut (the intent of res/xml/shortcuts.xml, as the launcher starts it)
    @Test
    fun aLauncherShortcutShowsTheTabItNames() {
        AppDriver.startApp()
        val home: HomeActivity = AppDriver.start(shortcutIntent("toeic"))
        settle { home.getOldFragment() is StartToeicFragment }
        assertEquals(R.id.action_toeic, selectedTab(home))
    }

    private fun shortcutIntent(id: String): Intent {
        // The shortcut resource is read as XML so that the intent built is the one the launcher
        // would start.
        val parser = app.resources.getXml(R.xml.shortcuts)
        val android = "http://schemas.android.com/apk/res/android"
        var current: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            // Each shortcut tag sets the id to which the intent tags after it belong.
            if (parser.name == "shortcut") current = parser.getAttributeValue(android, "shortcutId")
            if (parser.name == "intent" && current == id) {
                // The first intent under the matching shortcut supplies the action, package and
                // class; no other attribute is copied.
                return Intent(parser.getAttributeValue(android, "action"))
                    .setClassName(parser.getAttributeValue(android, "targetPackage"), parser.getAttributeValue(android, "targetClass"))
            }
        }
        // error throws IllegalStateException when no shortcut has this id or the shortcut holds no
        // intent.
        error("no shortcut $id")
    }
}
