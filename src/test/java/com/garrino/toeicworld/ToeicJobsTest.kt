/*
 * Robolectric tests drive the mock TOEIC exams through their screens as a user would: open the
 * TOEIC tab, click an exam card, then step through instructions and questions with walk while
 * reading the on-screen texts. Time moves only through pass, which idles the main looper and then
 * reports full buffering to each prepared media player, so instruction audio can play to its end.
 * The create listener set in audio fills players, and the @After step clears purchases added to
 * BillingClient.purchases. startExam sets both home and examController, so it must run before
 * continueHalfExam(home) or examController are used.
 */
package com.garrino.toeicworld

import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.garrino.asset.manager.AssetManager
import com.garrino.asset.manager.internal.model.AssetMedia
import com.garrino.toeicworld.model.AnswerDetailsModel
import com.garrino.toeicworld.model.ToeicScoreModel
import com.garrino.toeicworld.ui.activity.HomeActivity
import com.garrino.toeicworld.ui.activity.QuestionResultListActivity
import com.garrino.toeicworld.ui.activity.ToeicActivity
import com.garrino.toeicworld.ui.adapter.AnswerMissingTextListAdapter
import com.garrino.toeicworld.ui.fragment.quiz.QuizInstructionFragment
import com.garrino.toeicworld.ui.fragment.quiz.ToeicResultBilanFragment
import com.garrino.toeicworld.ui.fragment.quiz.ToeicResultFragment
import com.garrino.toeicworld.ui.fragment.quiz.ToeicResultScoreFragment
import com.garrino.toeicworld.ui.fragment.quiz.answer.QuestionAnswerMissingTextFragment
import com.garrino.toeicworld.ui.fragment.quiz.answer.QuestionAnswerSelectableFragment
import com.garrino.toeicworld.ui.view.CircularProgressView
import com.garrino.toeicworld.ui.view.SwitchView
import com.garrino.toeicworld.ui.view.quiz.AnswerMissingText
import com.garrino.toeicworld.ui.view.quiz.AnswerSelectableView
import com.google.android.material.tabs.TabLayout
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers

/** Jobs 10 to 12: the mock TOEIC exams, their result, and their media (TOEIC tab, premium only). */
@RunWith(RobolectricTestRunner::class)
class ToeicJobsTest {

    /**
     * Each MediaPlayer the app creates during the test, gathered by the create listener so pass
     * can call their buffering listeners; JUnit makes a new instance for each test, so it starts
     * empty every time.
     */
    private val players = mutableListOf<MediaPlayer>()
    /**
     * Set by startExam and kept so a test that leaves the exam can run pause, stop and destroy on
     * that activity itself before home starts the exam again.
     */
    private lateinit var examController: ActivityController<ToeicActivity>
    /** Home, from which the exam was started. */
    private lateinit var home: HomeActivity

    /** Host side of audio: every source lasts AUDIO_MS, and streams report their buffer as a device does. */
    @Before
    fun audio() {
        // Every source reports a duration of AUDIO_MS and no preparation delay, so each
        // instruction audio lasts 30 seconds of looper time.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(AUDIO_MS, 0) }
        // Without this listener pass would have no players to report buffering for, and
        // instruction audio would never end.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
    }

    @After
    fun clearPurchases() {
        // The purchase list is shared, so a paid state left by one test would make the next test's
        // user premium.
        BillingClient.purchases.clear()
    }

    @Test
    fun theWholeToeicTabIsPremiumOnly() {
        // No purchase is added here, so the user is free and every premium feature should be
        // refused.
        val home = toeicTab()
        // The tab fragment in the home container owns the premium dialog in its child fragment
        // manager, which is where the test looks for it.
        val tab = home.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!
        for (card in listOf(R.id.startExamReal, R.id.startExamHalfReal)) {
            home.findViewById<View>(card).performClick()
            // The dialog is dismissed and awaited gone before the next card, so the next check
            // sees a fresh dialog and not the one just shown.
            AppDriver.waitFor { tab.childFragmentManager.findFragmentByTag("PremiumAccessDialogFragment") != null }
            (tab.childFragmentManager.findFragmentByTag("PremiumAccessDialogFragment") as DialogFragment).dismiss()
            AppDriver.waitFor { tab.childFragmentManager.findFragmentByTag("PremiumAccessDialogFragment") == null }
        }
        val download = home.findViewById<SwitchView>(R.id.switchDownloadToeicReal)
        download.performClick()
        AppDriver.waitFor { tab.childFragmentManager.findFragmentByTag("PremiumAccessDialogFragment") != null }
        // The download switch stays off and no exam activity is started, so a refused user gets
        // neither media nor an exam.
        assertFalse(download.isChecked)
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun realExamGoesPartByPartWithAudioInstructionsUntilTimeRunsOut() {
        val exam = startExam(R.id.startExamReal)
        // Each assertion passes the screen's texts as its message, so a failure shows what was on
        // screen.
        assertTrue(screen(exam).toString(), "A full test: listening then reading, 200 questions in about two hours." in screen(exam))
        exam.findViewById<View>(R.id.buttonStart).performClick()
        // fragmentView also waits for the clock text, so the part's screen has fully loaded before
        // its texts are checked.
        AppDriver.waitFor { current(exam)?.tag == "QuizInstructionFragment1" && fragmentView(exam) }
        // A full exam starts at 02:00:00, the same 2 × 3600 seconds that examClockRules checks for
        // the half exam.
        assertTrue(screen(exam).toString(), screen(exam).containsAll(listOf("02:00:00", "Listening - Part 1", "Skip")))
        // The full exam shows no pause button; the half exam shows one, as
        // halfExamPausesExitsAndContinuesWithItsTimeKept checks at its end.
        assertEquals(View.GONE, exam.findViewById<View>(R.id.buttonPause).visibility)
        // The part's audio instructions play to their end, then its first question comes.
        pass(AUDIO_MS.toLong())
        AppDriver.waitFor { current(exam) is QuestionAnswerSelectableFragment }
        assertTrue(screen(exam).toString(), "1/28" in screen(exam))
        // Every question is answered right and every later instruction screen skipped, until the
        // reading part's instructions show.
        walk(exam) { current(exam)?.tag == "QuizInstructionFragment5" }
        AppDriver.waitFor { fragmentView(exam) }
        // 01:15:00 is what remains when the reading part starts.
        assertTrue(screen(exam).toString(), screen(exam).containsAll(listOf("01:15:00", "Reading - Part 5")))
        // The user stays on the reading instructions until the time is up.
        pass(75 * 60 * 1000L)
        AppDriver.waitFor { current(exam) is ToeicResultFragment }
        assertTrue(screen(exam).toString(), "Full test: results" in screen(exam))
    }

    @Test
    fun halfExamPausesExitsAndContinuesWithItsTimeKept() {
        val exam = startExam(R.id.startExamHalfReal)
        // The start button skips part 1's instructions; walk then goes on to part 5's
        // instructions, and the second click skips those too.
        exam.findViewById<View>(R.id.buttonStart).performClick()
        walk(exam) { current(exam)?.tag == "QuizInstructionFragment5" }
        exam.findViewById<View>(R.id.buttonStart).performClick()
        AppDriver.waitFor { current(exam) is QuestionAnswerSelectableFragment && fragmentView(exam) }
        val start = clock(exam)
        pass(60_000)
        // A tolerance of one second allows for where the clock's tick falls within the 60 seconds
        // passed.
        assertEquals(start - 60.0, clock(exam).toDouble(), 1.0)
        // Pause: the clock stops while the dialog shows, and goes on after it.
        exam.onBackPressed()
        AppDriver.waitFor { exam.supportFragmentManager.findFragmentByTag("ToeicExitDialogFragment")?.view != null }
        val paused = clock(exam)
        pass(30_000)
        // An exact match: 30 seconds pass with the dialog open and the clock doesn't move at all.
        assertEquals(paused, clock(exam))
        // The negative button closes the dialog and the clock runs again, so 2 seconds later it is
        // about 2 less.
        exitDialog(exam).findViewById<View>(R.id.negativeButton).performClick()
        pass(2_000)
        assertEquals(paused - 2.0, clock(exam).toDouble(), 1.0)
        // Exit: the exam is left at the start of its part, with the time left kept.
        exam.onBackPressed()
        AppDriver.waitFor { exam.supportFragmentManager.findFragmentByTag("ToeicExitDialogFragment")?.view != null }
        val kept = clock(exam)
        // The positive button leaves the exam, and the activity finishes.
        exitDialog(exam).findViewById<View>(R.id.positiveButton).performClick()
        AppDriver.waitFor { exam.isFinishing }
        // Finishing doesn't take the activity through the rest of its lifecycle here, so the test
        // runs pause, stop and destroy itself before the exam is started again.
        examController.pause().stop().destroy()
        // Back on the TOEIC tab, the half exam offers to continue.
        val again = continueHalfExam(home)
        AppDriver.waitFor { current(again)?.tag == "QuizInstructionFragment5" && fragmentView(again) }
        // The continued exam opens at the start of part 5 and shows the same seconds left as at
        // exit.
        assertEquals(kept, clock(again))
        // The half exam can be paused from its screen.
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.buttonPause).visibility)
    }

    @Test
    fun resultShowsTheScoresTheLevelAndTheReviewOpensTheCorrections() {
        val exam = startExam(R.id.startExamReal)
        exam.findViewById<View>(R.id.buttonStart).performClick()
        // Right answers in the listening parts (questions 27 to 36), wrong ones in the reading parts.
        walk(exam, right = { it <= 36 }) { current(exam) is ToeicResultFragment }
        AppDriver.waitFor { "A2 - Elementary" in screen(exam) }
        // Listening fully right gives 475 - 495 and reading fully wrong gives 5 - 15; their sums
        // give the total 480 - 510, which falls in A2.
        assertTrue(screen(exam).toString(), screen(exam).containsAll(listOf("480 - 510", "475 - 495", "Listening", "5 - 15", "Reading")))

        // The second tab holds the per-part review.
        exam.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        AppDriver.waitFor { "Part 1: Photographs" in screen(exam) }
        assertTrue(screen(exam).toString(), screen(exam).containsAll(listOf("Listening", "17/17", "Part 1: Photographs", "3/3", "Q1")))
        val review = (current(exam) as ToeicResultFragment).childFragmentManager.fragments.single { it is ToeicResultBilanFragment }
        val list = review.requireView().findViewById<RecyclerView>(R.id.recycler)
        // Measuring and laying out the list gives it a size so it binds its rows; without this
        // findViewHolderForAdapterPosition finds no holder.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        // The third row opens the corrections, which the next lines check start at question 27.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val corrections = AppDriver.nextStarted(exam)
        assertEquals(QuestionResultListActivity::class.java.name, corrections.component!!.className)
        assertEquals(27, corrections.getIntExtra("QUESTION_ID", -1))
    }

    @Test
    fun premiumUserDownloadsAndDeletesTheExamMedia() {
        // With this purchase the user is premium once billing has been read in toeicTab.
        BillingClient.purchases.add(Purchase(PremiumJobsTest.PURCHASE, "signature"))
        val home = toeicTab()
        val download = home.findViewById<SwitchView>(R.id.switchDownloadToeicReal)
        val progress = home.findViewById<CircularProgressView>(R.id.progressDownloadToeicReal)
        // A file expected among the exam media; it is resolved before the download so the same
        // path is checked before and after.
        val sound = AssetManager.getFile(AssetMedia.Builder("part4-audio.wav").build())
        download.performClick()
        // The download is done when the progress view reaches 100 and hides.
        AppDriver.waitFor { progress.progress.toInt() == 100 && progress.visibility == View.GONE }
        assertTrue(download.isChecked)
        assertTrue(sound.exists())

        // A second click on the checked switch deletes the media, and the switch turns off.
        download.performClick()
        AppDriver.waitFor { !sound.exists() }
        assertFalse(download.isChecked)
    }

    @Test
    fun examClockRules() {
        val exam = startExam(R.id.startExamHalfReal)
        exam.findViewById<View>(R.id.buttonStart).performClick()
        AppDriver.waitFor { current(exam)?.tag == "QuizInstructionFragment1" && fragmentView(exam) }
        // The half exam also starts with 2 hours, 7200 seconds.
        assertEquals(2 * 3600, clock(exam))
        // Skipping the instructions takes the audio left to play off the time.
        exam.findViewById<View>(R.id.buttonStart).performClick()
        AppDriver.waitFor { current(exam) is QuestionAnswerSelectableFragment && fragmentView(exam) }
        // No time passed before the skip, so the whole 30 seconds of audio come off: 7200 − 30 =
        // 7170.
        assertEquals(2 * 3600 - AUDIO_MS / 1000, clock(exam))
        // Leaving a half exam in a listening part: it goes on from the time at which that part starts.
        walk(exam) { current(exam)?.tag == "QuizInstructionFragment2" }
        exam.onBackPressed()
        AppDriver.waitFor { exam.supportFragmentManager.findFragmentByTag("ToeicExitDialogFragment")?.view != null }
        exitDialog(exam).findViewById<View>(R.id.positiveButton).performClick()
        examController.pause().stop().destroy()
        val again = continueHalfExam(home)
        AppDriver.waitFor { current(again)?.tag == "QuizInstructionFragment2" && fragmentView(again) }
        // Integer division: (7,200,000 − 146,389) / 1000 = 7,053,611 / 1000 = 7053 seconds shown
        // once the exam is continued.
        assertEquals((7_200_000 - 146_389) / 1000, clock(again))
    }

    @Test
    fun scoreAndLevelRules() {
        val exam = startExam(R.id.startExamHalfReal)
        exam.findViewById<View>(R.id.buttonStart).performClick()
        // Every question gets a wrong answer.
        walk(exam, right = { false }) { current(exam) is ToeicResultFragment }
        // The total range is the sum of the smallest listening and reading ranges: 5 + 5 to 35 +
        // 15.
        AppDriver.waitFor { "10 - 50" in screen(exam) }
        // These match getScoreListening(0f) and getScoreReading(0f) in ToeicUtilsTest.
        assertTrue(screen(exam).toString(), screen(exam).containsAll(listOf("5 - 35", "5 - 15")))
        val score = (current(exam) as ToeicResultFragment).childFragmentManager.fragments.single { it is ToeicResultScoreFragment } as ToeicResultScoreFragment
        // At the lowest total the abilities card is hidden.
        assertEquals(View.GONE, exam.findViewById<View>(R.id.cardAbilities).visibility)
        // The level follows the top of the total range.
        val levels = listOf(0.2f to 0.2f to R.string.a1_title, 1f to 0f to R.string.a2_title, 1f to 0.5f to R.string.b1_title,
            1f to 0.8f to R.string.b2_title, 1f to 1f to R.string.c1_title)
        // Each entry is (ratios to level): `to` groups to the left, so ratios is the pair of two
        // ratios and level the expected title resource.
        for ((ratios, level) in levels) {
            // Each ratio scales a score out of 10 that is rendered straight into the score
            // fragment; for example 1f to 0f gives 10 of 10 and 0 of 10, the same split as in the
            // full-exam result test, and expects A2.
            score.renderToeicScore(ToeicScoreModel(6901, ratios.first * 10, 10f, ratios.second * 10, 10f))
            // Every non-zero entry shows the card, unlike the all-wrong exam above.
            assertEquals(View.VISIBLE, exam.findViewById<View>(R.id.cardAbilities).visibility)
            assertEquals(exam.getString(level), exam.findViewById<TextView>(R.id.abilitiesTitle).text.toString())
        }
    }

    /** Opens the TOEIC tab of a paid user and starts the exam of [card]. */
    private fun startExam(card: Int): ToeicActivity {
        // Every exam in these tests is taken by a premium user.
        BillingClient.purchases.add(Purchase(PremiumJobsTest.PURCHASE, "signature"))
        // Stored in the field, since continueHalfExam later needs the same home.
        home = toeicTab()
        home.findViewById<View>(card).performClick()
        // Started as AppDriver.start does, keeping the controller so that leaving the exam can stop it.
        examController = Robolectric.buildActivity(ToeicActivity::class.java, AppDriver.nextStarted(home)).setup()
        val exam = examController.get()
        // Returns only once the exam's start screen is there.
        AppDriver.waitFor { exam.findViewById<View>(R.id.buttonStart) != null }
        return exam
    }

    private fun toeicTab(): HomeActivity {
        // startApp starts the home screen; its TOEIC action opens the tab.
        val home = AppDriver.startApp()
        home.findViewById<View>(R.id.action_toeic).performClick()
        AppDriver.waitFor { home.findViewById<View>(R.id.startExamReal) != null }
        // The user's premium state comes from the billing service in the background.
        val end = System.currentTimeMillis() + 1000
        AppDriver.waitFor { System.currentTimeMillis() > end }
        return home
    }

    /**
     * The fragment shown in the exam's container: an instruction, a question or the result.
     */
    private fun current(exam: ToeicActivity): Fragment? = exam.supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    /**
     * Every text shown in the exam's window, read by AppDriver.texts.
     */
    private fun screen(exam: ToeicActivity) = AppDriver.texts(exam.window.decorView)

    /** Moves the clock on by [ms], as time passes on a device. */
    private fun pass(ms: Long) {
        // This moves the main looper's clock by ms and runs each task due in that time, timers and
        // audio completion included.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        // Only prepared players get the update; the app's buffering listener is read from
        // MediaPlayer's private field and told the buffer is at 100 percent.
        players.filter { shadowOf(it).state == ShadowMediaPlayer.State.PREPARED }.forEach {
            ReflectionHelpers.getField<MediaPlayer.OnBufferingUpdateListener?>(it, "mOnBufferingUpdateListener")?.onBufferingUpdate(it, 100)
        }
        AppDriver.waitFor { true }
    }

    /**
     * Depth-first collection of every view of type in the tree, root included; a match stops the
     * descent into its children.
     */
    private fun <T : View> views(root: View, type: Class<T>): List<T> = when {
        type.isInstance(root) -> listOf(type.cast(root)!!)
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), type) }
        else -> emptyList()
    }

    /**
     * Goes through the exam as a user: skips each part's instructions, gives each question its right
     * answers (or wrong ones where [right] says so for the question's id) and goes on, until [done].
     */
    private fun walk(exam: ToeicActivity, right: (Int) -> Boolean = { true }, done: () -> Boolean) {
        // done is checked before each step; the result screen also ends the walk, so a condition
        // that never holds still stops there.
        while (!done()) {
            val fragment = current(exam)
            val view = fragment?.view
            when {
                fragment is ToeicResultFragment -> return
                // Instructions are skipped at once, without waiting for their audio.
                fragment is QuizInstructionFragment && view != null -> view.findViewById<View>(R.id.buttonStart).performClick()
                // A question counts as loaded only once its answer views exist.
                fragment is QuestionAnswerSelectableFragment && view != null && views(view, AnswerSelectableView::class.java).isNotEmpty() -> {
                    pass(100)
                    // The tag ends with the question id, so for example "CURRENT_QUESTION_TAG27"
                    // gives 27, which is passed to right.
                    val id = fragment.tag!!.removePrefix("CURRENT_QUESTION_TAG").toInt()
                    // Answers whose validity equals right(id) are kept, then only the first for
                    // each sub-question, so each sub-question gets one click.
                    views(view, AnswerSelectableView::class.java)
                        .filter { (it.tag as AnswerDetailsModel).isValid == right(id) }
                        .distinctBy { (it.tag as AnswerDetailsModel).subQuestionId }
                        .forEach { it.performClick() }
                    next(exam)
                }
                // A missing-text question is answered gap by gap: a click on the gap opens a list
                // of words.
                fragment is QuestionAnswerMissingTextFragment && view != null && views(view, AnswerMissingText::class.java).isNotEmpty() -> {
                    pass(100)
                    val id = fragment.tag!!.removePrefix("CURRENT_QUESTION_TAG").toInt()
                    views(view, AnswerMissingText::class.java).forEach { gap ->
                        gap.performClick()
                        val list = exam.findViewById<RecyclerView>(R.id.recycler)
                        // Laid out so the list binds rows and a holder can be found at the chosen
                        // position.
                        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
                        // This picks the first word whose validity equals right(id); if none
                        // matches, indexOfFirst gives −1, no holder is found and the !! throws.
                        val choice = (list.adapter as AnswerMissingTextListAdapter).answerDetailsModelList.indexOfFirst { it.isValid == right(id) }
                        list.findViewHolderForAdapterPosition(choice)!!.itemView.performClick()
                    }
                    next(exam)
                }
                else -> {
                    // Any other state, such as a screen with no view or answers yet, moves time a
                    // little and looks again without waiting for a change.
                    pass(100)
                    continue
                }
            }
            // Each step must change the screen within the wait; when waitFor fails with
            // IllegalStateException, this becomes an assertion naming the stuck fragment's tag and
            // the screen's texts.
            try { AppDriver.waitFor(5) { current(exam) !== fragment || done() } } catch (e: IllegalStateException) {
                throw AssertionError("stuck on ${fragment?.tag}: ${screen(exam)}")
            }
        }
    }

    /** The time left the exam shows, in seconds. */
    private fun clock(exam: ToeicActivity): Int =
        screen(exam).single { CLOCK.matches(it) }.split(':').map { it.toInt() }.let { (h, m, s) -> h * 3600 + m * 60 + s }

    /** The current screen's view is there and its clock shows (a question's shows once its details have loaded). */
    private fun fragmentView(exam: ToeicActivity) = current(exam)?.view != null && screen(exam).any { CLOCK.matches(it) }

    /**
     * requireView throws if the dialog has no view yet, which is why callers first wait for it.
     */
    private fun exitDialog(exam: ToeicActivity) = exam.supportFragmentManager.findFragmentByTag("ToeicExitDialogFragment")!!.requireView()

    private fun next(exam: ToeicActivity) {
        val button = exam.findViewById<View>(R.id.nextQuestionButton)
        // Answering enables the next button, so a disabled one means the answer wasn't taken.
        assertTrue("the next button shows once answered", button.isEnabled)
        button.performClick()
    }

    private companion object {
        /**
         * 30 seconds of audio; examClockRules divides it by 1000 to get seconds off the clock.
         */
        const val AUDIO_MS = 30_000
        /**
         * Two digits for each of hours, minutes and seconds; clock uses single, so exactly one
         * text on screen may match.
         */
        val CLOCK = Regex("\\d\\d:\\d\\d:\\d\\d")
    }

    /** On the TOEIC tab, the half exam's card offers to continue; continuing starts the exam again. */
    private fun continueHalfExam(home: HomeActivity): ToeicActivity {
        home.findViewById<View>(R.id.startExamHalfReal).performClick()
        val tab = home.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!
        // An exam left partway makes the half exam's card show a dialog offering to continue.
        AppDriver.waitFor { tab.childFragmentManager.findFragmentByTag("AlertDialogFragment")?.view != null }
        tab.childFragmentManager.findFragmentByTag("AlertDialogFragment")!!.requireView().findViewById<View>(R.id.positiveButton).performClick()
        // This activity isn't kept in examController; it starts from the intent home sent after
        // the positive button.
        return AppDriver.start(AppDriver.nextStarted(home))
    }
}
