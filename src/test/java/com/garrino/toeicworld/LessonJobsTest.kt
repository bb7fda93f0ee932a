/*
 * Drives Home through the Courses tab: the tab, then a topic, then a lesson. Each step clicks a
 * row found by its first text and waits until the next list or page has content. Lesson pages are
 * checked through the HTML last loaded into their WebView, and dialogs through a walk of the
 * nested fragment tree. Reports are checked through the list of requests the server at
 * toeic.server records as posted. Each test calls startApp and relies on fixed lesson content,
 * such as the three Grammar lessons.
 */
package com.garrino.toeicworld

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.garrino.learning.core.data.QuizDataBase
import com.garrino.learning.core.data.common.Status
import com.garrino.toeicworld.ui.activity.HomeActivity
import com.garrino.toeicworld.ui.activity.QuizActivity
import com.garrino.toeicworld.ui.view.CircularProgressView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import java.net.URL
import java.time.Duration
import android.os.Looper

/** Jobs 7 to 9: lessons by topic, reading a lesson, reporting an issue on a lesson. */
@RunWith(RobolectricTestRunner::class)
class LessonJobsTest {

    /** A web view whose page has been laid out 2000 CSS px tall (Robolectric renders no page). */
    @Implements(WebView::class)
    class RenderedWebView : ShadowWebView() {
        @Implementation
        protected fun getContentHeight(): Int = 2000
    }

    @Test
    fun browseLessonTopics() {
        val home = AppDriver.startApp()
        val topics = openCourses(home)
        assertEquals(listOf(listOf("Grammar", "3 lessons, 1 premium"), listOf("Vocabulary", "2 lessons, 1 premium"),
            listOf("Listening tips", "2 lessons, 1 premium")), rows(topics).map { AppDriver.texts(it) })
        // The rows' images arrive after their texts; each row must have a drawable with a positive
        // intrinsic width before the test goes on.
        AppDriver.waitFor { rows(topics).all { (it.findViewById<ImageView>(R.id.lessonTopicImage).drawable?.intrinsicWidth ?: 0) > 0 } }

        val lessons = openTopic(home, "Grammar")
        assertEquals("Grammar", home.supportActionBar!!.title)
        assertEquals(listOf("Present simple and present continuous", "Prepositions of time", "Relative pronouns"),
            rows(lessons).map { AppDriver.texts(it).single() })
        // Only the second lesson shows its premium badge, matching the single premium lesson
        // counted in the Grammar row.
        assertEquals(listOf(false, true, false), rows(lessons).map { it.findViewById<View>(R.id.item_lesson_premium).isShown })

        row(lessons, "Prepositions of time").performClick()
        // Tapping a premium lesson opens the premium gate instead of the lesson, so no lesson page
        // view exists afterwards.
        val dialog = dialog(home, "PremiumAccessDialogFragment")
        assertEquals("Premium lesson", dialog.findViewById<TextView>(R.id.titleDialog).text.toString())
        assertTrue(home.findViewById<View>(R.id.lessonDetailTextContent) == null)
    }

    // Rule of job 7: a topic whose lesson holds a video tag that closes itself still lists its lessons.
    @Test
    fun aLessonWithASelfClosingVideoTagIsListed() {
        val home = AppDriver.startApp()
        openCourses(home)
        // Vocabulary's row counts two lessons, and both must appear, including the one whose video
        // tag closes itself.
        assertEquals(listOf("Office vocabulary", "Travel and transport"), rows(openTopic(home, "Vocabulary")).map { AppDriver.texts(it).single() })
    }

    @Test
    @Config(shadows = [RenderedWebView::class])
    fun readLessonAndLaunchLinkedQuiz() {
        val home = AppDriver.startApp()
        openCourses(home)
        val lessons = openTopic(home, "Grammar")
        val page = openLesson(home, lessons, "Present simple and present continuous")
        // lastLoadDataWithBaseURL holds the HTML the lesson screen passed to the WebView, so the
        // content and the viewport meta tag are checked as loaded rather than as rendered.
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains("<h2>Present simple</h2><p>Use it for habits"))
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains("""<meta name="viewport" content="width=device-width, initial-scale=1"/>"""))
        assertEquals("Present simple and present continuous", home.supportActionBar!!.title)

        back(home)
        // Opening a lesson without reaching its end leaves its ring at 50.
        assertStatus(home, "Present simple and present continuous", 50)

        val again = openLesson(home, home.findViewById(R.id.lessonListRecycler), "Present simple and present continuous")
        // The shadowed height of 2000 CSS px is scaled by the display density into view pixels.
        // Subtracting the view's own height gives the scroll offset that brings the bottom of the
        // page into view.
        again.scrollTo(0, (2000 * again.resources.displayMetrics.density).toInt() - again.measuredHeight)
        home.findViewById<FloatingActionButton>(R.id.lessonDetailQuizLink).performClick()
        AppDriver.waitFor { true }
        val linked = home.findViewById<ViewGroup>(R.id.linkedQuizLayout)
        assertEquals(listOf("Incomplete Sentences - Set 1", "Incomplete Sentences - Set 2", "Practise with these quizzes"), AppDriver.texts(linked))
        clickText(linked, "Incomplete Sentences - Set 1")
        val quiz = AppDriver.nextStarted(home)
        assertEquals(QuizActivity::class.java.name, quiz.component!!.className)
        // The quiz started carries the linked quiz's id and asks for its instructions first.
        assertEquals(6051, quiz.getIntExtra("QUIZ_ID", 0))
        assertTrue(quiz.getBooleanExtra("DISPLAY_INSTRUCTION", false))

        back(home)
        // After scrolling to the end and leaving through the linked quiz, the lesson's ring shows
        // 100.
        assertStatus(home, "Present simple and present continuous", 100)
        home.onBackPressedDispatcher.onBackPressed()
        AppDriver.waitFor { home.findViewById<RecyclerView>(R.id.lessonTopicRecycler)?.childCount ?: 0 > 0 }
        // The topics' progress is read in the background, as assertStatus waits for a lesson's.
        fun grammar() = row(home.findViewById(R.id.lessonTopicRecycler), "Grammar").findViewById<ProgressBar>(R.id.lessonTopicProgress).progress
        // Grammar holds three lessons and one is now complete, so 100 / 3 gives 33. A failed wait
        // is caught here so that the assertion below reports the expected and actual values.
        runCatching { AppDriver.waitFor(5) { grammar() == 33 } }
        assertEquals(33, grammar())
    }

    /** A linked quiz in progress offers continue or restart; a finished one its result; a premium one the premium gate. */
    @Test
    fun linkedQuizChoices() {
        val home = AppDriver.startApp()
        openCourses(home)
        openLesson(home, openTopic(home, "Grammar"), "Present simple and present continuous")
        val user = (home.application as ToeicApplication).userToeicId
        val quiz = QuizDataBase(6051)
        val question = quiz.questions[1].id
        // The quiz state is written directly for the test user: in progress at its second
        // question, so the linked quiz offers to continue there.
        quiz.setStatus(user, Status.PROGRESS)
        quiz.setCurrentQuestionId(user, question)

        clickLinked(home, "Incomplete Sentences - Set 1")
        var dialog = dialog(home, "AlertDialogFragment")
        assertEquals("Restart", dialog.findViewById<Button>(R.id.negativeButton).text.toString())
        // The positive button continues, and the started quiz must resume at the question stored
        // above.
        dialog.findViewById<Button>(R.id.positiveButton).performClick()
        assertEquals(question, AppDriver.nextStarted(home).getIntExtra("QUESTION_ID", 0))

        // With the quiz marked as ended, the same tap offers its result instead.
        quiz.setStatus(user, Status.END)
        clickLinked(home, "Incomplete Sentences - Set 1")
        dialog = dialog(home, "AlertDialogFragment")
        assertEquals("See the results", dialog.findViewById<Button>(R.id.positiveButton).text.toString())
        dialog.findViewById<Button>(R.id.positiveButton).performClick()
        assertTrue(AppDriver.nextStarted(home).getBooleanExtra("DISPLAY_SCORE", false))

        clickLinked(home, "Incomplete Sentences - Set 2")
        assertEquals("Premium quiz", dialog(home, "PremiumAccessDialogFragment").findViewById<TextView>(R.id.titleDialog).text.toString())
        // nextStartedActivity is null here, so the premium quiz started nothing.
        assertTrue(shadowOf(home).nextStartedActivity == null)
    }

    @Test
    fun reportIssueOnLesson() {
        val home = AppDriver.startApp()
        openCourses(home)
        openLesson(home, openTopic(home, "Grammar"), "Relative pronouns")
        home.findViewById<Toolbar>(R.id.lessonDetailToolbar).menu.performIdentifierAction(R.id.action_report_issue, 0)
        val dialog = dialog(home, "ReportIssueDialogFragment")
        // The spinner is read only once the form's scroll view is shown.
        AppDriver.waitFor { dialog.findViewById<View>(R.id.form_scroll_view).isShown }
        val reasons = dialog.findViewById<Spinner>(R.id.reportIssueReason)
        assertEquals(listOf("The answer is wrong", "Typing or spelling mistake", "Audio or image does not work", "Other"),
            (0 until reasons.count).map { (reasons.adapter.getDropDownView(it, null, reasons) as TextView).text.toString() })
        // With nothing chosen yet, the spinner shows its placeholder prompt.
        assertEquals("Reason for the report", AppDriver.texts(reasons.selectedView).single())

        val send = dialog.findViewById<Button>(R.id.sendIssue)
        send.performClick()
        // Moving the main looper's clock by 100 ms lets the outcome of the send show before the
        // dialog is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(dialog.isShowing)
        // The missing reason is reported inside the spinner's own selected view, not in a separate
        // error field.
        assertEquals("Please choose a reason.", AppDriver.texts(reasons.selectedView).single())
        // A second send with no reason sends nothing either.
        send.performClick()
        runCatching { AppDriver.waitFor(2) { !dialog.isShowing } }
        assertTrue(dialog.isShowing)
        // Other requires a comment, so this send is refused with an error on the comment field.
        reasons.setSelection(3)
        send.performClick()
        val comment = dialog.findViewById<TextInputLayout>(R.id.reportIssueComment)
        assertEquals("Please write a comment.", comment.error.toString())
        assertTrue(dialog.isShowing)
        // nanoTime makes the comment unique, which tells this run's report apart from any the
        // server kept earlier. single fails if none or more than one report matches.
        val note = "lesson-report-" + System.nanoTime()
        comment.editText!!.setText(note)
        send.performClick()

        AppDriver.waitFor { !dialog.isShowing }
        // Each posted request is a JSON object whose body field holds what the app sent.
        val reports = JSONArray(URL(System.getProperty("toeic.server") + "/posted").readText())
        val report = (0 until reports.length()).map { reports.getJSONObject(it).getJSONObject("body") }
            .single { it.optString("userComment").contains(note) }
        assertEquals("7003", report.getString("contentId"))
        assertEquals("LESSON", report.getString("type"))
        // The reason at index 3 is sent as the id "other", together with the lesson's id, type and
        // name.
        assertEquals("other", report.getString("reasonId"))
        assertEquals("Relative pronouns", report.getString("contentName"))
    }

    private fun openCourses(home: HomeActivity): RecyclerView {
        val tabs = home.findViewById<TabLayout>(R.id.revisionTabLayout)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        lateinit var list: RecyclerView
        // The lambda stores the list as a side effect. It returns false while the view is absent
        // and true once the view has rows.
        AppDriver.waitFor { list = home.findViewById(R.id.lessonTopicRecycler) ?: return@waitFor false; list.childCount > 0 }
        return list
    }

    private fun openTopic(home: HomeActivity, name: String): RecyclerView {
        row(home.findViewById(R.id.lessonTopicRecycler), name).performClick()
        lateinit var list: RecyclerView
        AppDriver.waitFor { list = home.findViewById(R.id.lessonListRecycler) ?: return@waitFor false; list.childCount > 0 }
        return list
    }

    private fun openLesson(home: HomeActivity, lessons: RecyclerView, name: String): WebView {
        row(lessons, name).performClick()
        lateinit var page: WebView
        // A lesson counts as open only once content has been loaded into its WebView.
        AppDriver.waitFor { page = home.findViewById(R.id.lessonDetailTextContent) ?: return@waitFor false; shadowOf(page).lastLoadDataWithBaseURL != null }
        return page
    }

    private fun clickLinked(home: HomeActivity, name: String) {
        home.findViewById<FloatingActionButton>(R.id.lessonDetailQuizLink).performClick()
        AppDriver.waitFor { true }
        clickText(home.findViewById(R.id.linkedQuizLayout), name)
    }

    private fun clickText(parent: ViewGroup, text: String) {
        // Unlike row, this matches a row that holds the text anywhere, and exactly one row may
        // match.
        rows(parent).single { AppDriver.texts(it).contains(text) }.performClick()
    }

    private fun back(home: HomeActivity) {
        home.onBackPressedDispatcher.onBackPressed()
        // Back from a lesson page returns to the lesson list, which is awaited until it has rows
        // again.
        AppDriver.waitFor { home.findViewById<RecyclerView>(R.id.lessonListRecycler)?.childCount ?: 0 > 0 }
    }

    /** The progress ring of a lesson row (0 when hidden) comes to [expected] once the status written in the background is read back. */
    private fun assertStatus(home: HomeActivity, name: String, expected: Int) {
        fun ring(): Int = row(home.findViewById(R.id.lessonListRecycler), name).findViewById<CircularProgressView>(R.id.item_lesson_result_status)
            .let { if (it.isShown) it.progress.toInt() else 0 }
        // A failed wait is caught so that assertEquals reports the ring's actual value instead.
        runCatching { AppDriver.waitFor(5) { ring() == expected } }
        assertEquals(expected, ring())
    }

    /** The dialog that a lesson screen inside Home shows under [tag], once it shows; Home's own messages are not among them. */
    private fun dialog(home: HomeActivity, tag: String): Dialog {
        // Collects every fragment depth first, each one followed by its own nested children.
        fun screens(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + screens(it.childFragmentManager) }
        var found: Dialog? = null
        AppDriver.waitFor {
            // Only a dialog that is showing counts; the first match in walk order wins, and the
            // search repeats until one appears.
            found = screens(home.supportFragmentManager).firstNotNullOfOrNull { (it.childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.takeIf { d -> d.isShowing } }
            found != null
        }
        return found!!
    }

    /**
     * Returns only the direct children, which for a RecyclerView means the rows currently laid
     * out.
     */
    private fun rows(parent: ViewGroup): List<View> = (0 until parent.childCount).map { parent.getChildAt(it) }

    /**
     * The row's first text must equal the given text exactly, and exactly one row may match.
     */
    private fun row(parent: ViewGroup, text: String): View = rows(parent).single { AppDriver.texts(it).firstOrNull() == text }
}
