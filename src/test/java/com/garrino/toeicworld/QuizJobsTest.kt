package com.garrino.toeicworld

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.garrino.asset.manager.AssetManager
import com.garrino.asset.manager.internal.model.AssetMedia
import com.garrino.toeicworld.domain.report.ReportContentReason
import com.garrino.toeicworld.ui.activity.HomeActivity
import com.garrino.toeicworld.ui.activity.QuestionResultListActivity
import com.garrino.toeicworld.ui.activity.QuizActivity
import com.garrino.toeicworld.ui.view.CircularProgressView
import com.garrino.toeicworld.ui.view.quiz.AnswerMissingText
import com.garrino.toeicworld.ui.view.quiz.AnswerSelectableView
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.URL

/**
 * Jobs 2 to 6 (test categories, taking a quiz, its media download, its result, reporting an issue
 * on a question), each run from the app's start against the stub server, then the rules they rest
 * on: resuming a quiz, the premium gates and the report form's checks.
 *
 * Private helpers: [startHome] keeps Home's controller so Home is stopped while a quiz covers it
 * and started again when the user comes back; the others find and click what a user sees.
 */
@RunWith(RobolectricTestRunner::class)
class QuizJobsTest {

    private lateinit var home: ActivityController<HomeActivity>

    @After
    fun clearPurchases() {
        BillingClient.purchases.clear()
    }

    // region helpers

    private fun startHome(): HomeActivity {
        home = Robolectric.buildActivity(HomeActivity::class.java, AppDriver.nextStarted(AppDriver.launchLoading().get())).setup()
        AppDriver.waitFor { AppDriver.texts(home.get().window.decorView).contains("Part 1") }
        return home.get()
    }

    private fun paid() {
        BillingClient.purchases.add(Purchase("""{"productId":"premium","purchaseState":1}""", "signature"))
    }

    /** Runs the main looper for [ms] while background work goes on. */
    private fun idle(ms: Long = 500) {
        val end = System.currentTimeMillis() + ms
        AppDriver.waitFor { System.currentTimeMillis() > end }
    }

    private fun <T : View> views(root: View, type: Class<T>): List<T> = when {
        root.visibility != View.VISIBLE -> emptyList()
        type.isInstance(root) -> listOf(type.cast(root)!!)
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), type) }
        else -> emptyList()
    }

    private fun texts(activity: Activity) = AppDriver.texts(activity.window.decorView)

    private fun rows(recycler: RecyclerView): List<View> {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 6000)
        return (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun row(recycler: RecyclerView, text: String) = rows(recycler).first { AppDriver.texts(it).any { t -> t.contains(text) } }

    private fun categories(): RecyclerView = home.get().findViewById(R.id.recycler)

    private fun quizList(): Fragment {
        var fragment: Fragment? = null
        AppDriver.waitFor {
            fragment = home.get().supportFragmentManager.findFragmentByTag("QuizListFragment")
            (fragment?.view?.findViewById<RecyclerView>(R.id.recycler)?.adapter?.itemCount ?: 0) > 0
        }
        return fragment!!
    }

    private fun quizRows() = quizList().requireView().findViewById<RecyclerView>(R.id.recycler)

    /** Opens a part from the Tests tab and returns its quiz list. */
    private fun openPart(name: String): RecyclerView {
        row(categories(), name).performClick()
        return quizRows()
    }

    /** Follows the activity [from] started; Home stops while it covers it. */
    private fun <T : Activity> next(from: Activity = home.get()): T {
        val intent = AppDriver.nextStarted(from)
        if (from === home.get()) home.pause().stop()
        return AppDriver.start(intent)
    }

    /** Leaves [activity] and comes back to Home, which starts again and reloads its list. */
    private fun backHome(activity: Activity) {
        activity.finish()
        home.restart().resume()
        idle()
    }

    private fun dialog(fragment: Fragment, tag: String): DialogFragment {
        var dialog: DialogFragment? = null
        AppDriver.waitFor { dialog = fragment.childFragmentManager.findFragmentByTag(tag) as DialogFragment?; dialog?.view != null }
        return dialog!!
    }

    private fun click(view: View?) {
        view!!.performClick()
        idle(300)
    }

    private fun shows(activity: Activity, text: String) = AppDriver.waitFor { texts(activity).any { it.contains(text) } }

    /** Leaves the instructions for the first question. */
    private fun startFromInstructions(quiz: Activity) {
        AppDriver.waitFor { quiz.findViewById<View>(R.id.buttonStart) != null }
        click(quiz.findViewById(R.id.buttonStart))
        AppDriver.waitFor { views(quiz.window.decorView, AnswerSelectableView::class.java).isNotEmpty() || views(quiz.window.decorView, AnswerMissingText::class.java).isNotEmpty() }
    }

    /** Picks the answers showing these texts, validates, and returns what the validated question shows. */
    private fun answer(quiz: Activity, vararg choices: String): List<String> {
        AppDriver.waitFor { views(quiz.window.decorView, AnswerSelectableView::class.java).isNotEmpty() }
        for (choice in choices) {
            click(views(quiz.window.decorView, AnswerSelectableView::class.java).first { AppDriver.texts(it).contains(choice) })
        }
        return validate(quiz)
    }

    /** Fills each blank of a missing-word question with the option given for it, in order, and validates. */
    private fun fill(quiz: Activity, vararg choices: String): List<String> {
        AppDriver.waitFor { views(quiz.window.decorView, AnswerMissingText::class.java).isNotEmpty() }
        views(quiz.window.decorView, AnswerMissingText::class.java).zip(choices).forEach { (blank, choice) ->
            click(blank)
            click(rows(quiz.findViewById<View>(R.id.bottomSheet).findViewById(R.id.recycler)).first { AppDriver.texts(it) == listOf(choice) })
        }
        return validate(quiz)
    }

    private fun validate(quiz: Activity): List<String> {
        val button = quiz.findViewById<View>(R.id.nextQuestionButton)
        assertTrue(button.isEnabled)
        click(button)
        AppDriver.waitFor { quiz.findViewById<View>(R.id.explanationCardView)?.visibility == View.VISIBLE }
        return texts(quiz)
    }

    private fun nextQuestion(quiz: Activity) = click(quiz.findViewById(R.id.nextQuestionButton))

    private fun result(quiz: Activity): List<String> {
        AppDriver.waitFor { quiz.findViewById<View>(R.id.quizRestart)?.isShown == true && texts(quiz).any { it.matches(Regex("[0-9.]+/[0-9.]+")) } }
        return texts(quiz)
    }

    private fun has(texts: List<String>, text: String) = texts.any { it.contains(text) }

    private fun reports6051() = posted().let { all -> (0 until all.length()).count { all.getJSONObject(it).optJSONObject("body")?.optString("contentId") == "6051" } }

    private fun posted(): JSONArray = JSONArray(URL(System.getProperty("toeic.server")!!.trimEnd('/') + "/posted").readText())

    // endregion

    // region jobs

    /** Job 2: the Tests tab lists the parts under 5378 by chapter, with their counts; a part opens its quizzes. */
    @Test
    fun browseTestCategoriesAndOpenPartQuizList() {
        startHome()
        val shown = rows(categories()).flatMap { AppDriver.texts(it) }
        assertEquals(listOf("Listening", "Part 1", "Photographs", "4 questions, 2 premium"), shown.take(4))
        assertTrue(shown.containsAll(listOf("Reading", "Part 5", "Incomplete Sentences", "7 questions, 2 premium", "Part 7")))
        // The excluded part, the part without quizzes, the mock exams and the lessons are not parts.
        assertFalse(shown.any { it.contains("Archived") || it.contains("Coming soon") || it.contains("Mock") || it.contains("Grammar") })
        assertEquals(9, categories().adapter!!.itemCount)

        val quizzes = openPart("Incomplete Sentences")
        assertEquals("Part 5 : Incomplete Sentences", home.get().supportActionBar!!.title)
        assertEquals(
            listOf(
                listOf("Incomplete Sentences - Incomplete Sentences - Set 1", "3 questions"),
                listOf("Incomplete Sentences - Incomplete Sentences - Several answers", "2 questions"),
                listOf("Incomplete Sentences - Incomplete Sentences - Set 2", "2 questions")
            ),
            rows(quizzes).map { AppDriver.texts(it) })
        // Turned, Home keeps the quiz list over the categories it covers.
        home.recreate()
        assertEquals(3, quizRows().adapter!!.itemCount)
    }

    /**
     * Job 3: a premium user takes a premium quiz: the ad stand-in closes, the instructions show, a
     * missing-word question and a selectable one take answers, the explanations show, and the
     * answers and score are saved (the list shows them once back).
     */
    @Test
    fun takeQuizWithMissingWordAndSelectableQuestions() {
        paid()
        startHome()
        click(row(openPart("Text Completion"), "Set 2"))
        val quiz = next<QuizActivity>()
        shows(quiz, "Part 6: Text completion")
        startFromInstructions(quiz)

        val first = fill(quiz, "purchase", "ship", "receipt")
        assertTrue(has(first, "Explanation") && has(first, "your purchase (noun), will be shipped (passive), your receipt (noun)."))
        nextQuestion(quiz)
        val second = answer(quiz, "New dishes will be on the menu.")
        assertTrue(has(second, "Right answer") && has(second, "The next sentence should tell what is new when it reopens."))
        nextQuestion(quiz)
        assertTrue(result(quiz).contains("3/4"))

        backHome(quiz)
        AppDriver.waitFor { AppDriver.texts(quizRows()).contains("4 questions · Fair · 3/4") }
    }

    /** Job 4: downloading a quiz's media is premium only; once paid, it runs to success and the files are on disk. */
    @Test
    fun downloadQuizMediaForPremiumOnly() {
        startHome()
        val list = openPart("Photographs")
        click(row(list, "Set 1").findViewById(R.id.item_quiz_button_download))
        assertEquals("Premium quiz", dialog(quizList(), "PremiumAccessDialogFragment").requireView().findViewById<TextView>(R.id.titleDialog).text)
        click(dialog(quizList(), "PremiumAccessDialogFragment").requireView().findViewById(R.id.cancelButton))

        paid()
        home.pause().stop().restart().resume()
        idle()
        val row = row(quizRows(), "Set 1")
        click(row.findViewById(R.id.item_quiz_button_download))
        val progress = row.findViewById<CircularProgressView>(R.id.item_quiz_progress_download)
        AppDriver.waitFor { progress.progress.toInt() == 100 && progress.visibility == View.GONE && row.findViewById<View>(R.id.item_quiz_button_download).isShown }
        val width = home.get().resources.getDimensionPixelSize(R.dimen.image_width_max)
        assertTrue(AssetManager.getFile(AssetMedia.Builder("part1-audio.wav").build()).length() > 0)
        assertTrue(AssetManager.getFile(AssetMedia.Builder("part1-photo.png").setWidth(width).build()).length() > 0)
        // Back on the list, the row shows the download as done.
        home.pause().stop().restart().resume()
        AppDriver.waitFor { row(quizRows(), "Set 1").findViewById<View>(R.id.item_quiz_button_download).let { it.isShown && !it.isEnabled } }
    }

    /** Job 5: the result gives the score, the corrections question by question, restart and the next quiz. */
    @Test
    fun quizResultCorrectionsRestartAndNextQuiz() {
        startHome()
        click(row(openPart("Incomplete Sentences"), "Set 1"))
        val quiz = next<QuizActivity>()
        startFromInstructions(quiz)
        answer(quiz, "by"); nextQuestion(quiz)
        answer(quiz, "since"); nextQuestion(quiz)
        answer(quiz, "required"); nextQuestion(quiz)
        val result = result(quiz)
        assertTrue(result.containsAll(listOf("2/3", "Not bad. Keep practising.", "Q1", "Q2", "Q3")))

        click(row(quiz.supportFragmentManager.findFragmentByTag("QuizResultFragment")!!.requireView().findViewById(R.id.recycler), "Q2"))
        val corrections = next<QuestionResultListActivity>(quiz)
        AppDriver.waitFor { corrections.supportActionBar?.title == "Question 2" }
        // Question 2 was answered wrong; its explanation stays locked for a user who has not paid.
        shows(corrections, "2. Ms. Garcia has worked here ______ ten years.")
        AppDriver.waitFor { has(texts(corrections), "Wrong answer") && has(texts(corrections), "Go premium") }

        click(quiz.findViewById(R.id.quizRestart))
        val restarted = next<QuizActivity>(quiz)
        shows(restarted, "1/3")
        assertTrue(quiz.isFinishing)

        click(quiz.findViewById(R.id.quizNext))
        val nextQuiz = next<QuizActivity>(quiz)
        shows(nextQuiz, "Part 5: Incomplete sentences")
        startFromInstructions(nextQuiz)
        shows(nextQuiz, "Incomplete Sentences - Several answers")
    }

    /** Job 6: the report dialog on a question lists the served reasons and sends the report to the server. */
    @Test
    fun reportIssueOnQuizQuestion() {
        val (report, reasons) = openReportOnFirstQuestion()
        assertEquals(listOf("The answer is wrong", "Typing or spelling mistake", "Audio or image does not work", "Other"),
            (0 until 4).map { reasons.adapter.getView(it, null, reasons).let { v -> (v as TextView).text.toString() } })

        val comment = "blurred sentence " + System.nanoTime()
        reasons.setSelection(1)
        report.requireView().findViewById<TextInputLayout>(R.id.reportIssueComment).editText!!.setText(comment)
        click(report.requireView().findViewById(R.id.sendIssue))
        var sent: org.json.JSONObject? = null
        AppDriver.waitFor {
            val all = posted()
            sent = (0 until all.length()).map { all.getJSONObject(it) }.firstOrNull { it.optJSONObject("body")?.optString("userComment")?.contains(comment) == true }
            sent != null
        }
        val body = sent!!.getJSONObject("body")
        assertEquals("/reports", sent!!.getString("path"))
        assertEquals("6051", body.getString("contentId"))
        assertEquals("QUIZ", body.getString("type"))
        assertEquals("typo", body.getString("reasonId"))
        assertEquals(13, body.getInt("questionNumber"))
        assertTrue(body.getString("userComment").contains("question 1"))
        AppDriver.waitFor { report.dialog == null || !report.isAdded }
    }

    // endregion

    // region rules

    /** An unfinished quiz offers continue (at the saved question) or restart; a finished one offers its result or restart. */
    @Test
    fun quizStatusDialogsResumeOrRestart() {
        startHome()
        click(row(openPart("Incomplete Sentences"), "Set 1"))
        var quiz: QuizActivity = next()
        startFromInstructions(quiz)
        answer(quiz, "by"); nextQuestion(quiz)
        shows(quiz, "2/3")
        backHome(quiz)
        AppDriver.waitFor { AppDriver.texts(quizRows()).contains("3 questions · in progress") }

        click(row(quizRows(), "Set 1"))
        val started = dialog(quizList(), "AlertDialogFragment")
        assertTrue(AppDriver.texts(started.requireView()).containsAll(listOf("You have already started this quiz.", "Continue", "Restart")))
        click(started.requireView().findViewById(R.id.positiveButton))
        quiz = next()
        shows(quiz, "2. Ms. Garcia has worked here ______ ten years.")
        assertNull(quiz.findViewById<View>(R.id.buttonStart))
        answer(quiz, "for"); nextQuestion(quiz)
        answer(quiz, "required"); nextQuestion(quiz)
        assertTrue(result(quiz).contains("3/3"))
        backHome(quiz)

        click(row(quizRows(), "Set 1"))
        val finished = dialog(quizList(), "AlertDialogFragment")
        assertTrue(AppDriver.texts(finished.requireView()).containsAll(listOf("Incomplete Sentences - Set 1", "Restart")))
        click(finished.requireView().findViewById(R.id.positiveButton))
        quiz = next()
        assertTrue(result(quiz).contains("3/3"))
        backHome(quiz)

        click(row(quizRows(), "Set 1"))
        click(dialog(quizList(), "AlertDialogFragment").requireView().findViewById(R.id.negativeButton))
        quiz = next()
        shows(quiz, "Part 5: Incomplete sentences")
        startFromInstructions(quiz)
        // The earlier answers are gone: the first question is open again.
        assertTrue(quiz.findViewById<View>(R.id.nextQuestionButton).let { !it.isShown })
    }

    /**
     * For a user who has not paid: a premium quiz opens the premium dialog instead of the quiz,
     * explanations are locked behind "Go premium", and a premium next quiz is gated too.
     */
    @Test
    fun premiumGatesForUnpaidUser() {
        startHome()
        val list = openPart("Incomplete Sentences")
        click(row(list, "Set 2"))
        val gate = dialog(quizList(), "PremiumAccessDialogFragment")
        assertEquals(listOf("Premium quiz", "This quiz is for premium members."), AppDriver.texts(gate.requireView()).take(2))
        assertNull(shadowOf(home.get()).peekNextStartedActivity())
        click(gate.requireView().findViewById(R.id.cancelButton))
        AppDriver.waitFor { quizList().childFragmentManager.findFragmentByTag("PremiumAccessDialogFragment") == null }

        click(row(quizRows(), "Several answers"))
        val quiz = next<QuizActivity>()
        startFromInstructions(quiz)
        val locked = answer(quiz, "immediately", "next month")
        assertTrue(locked.containsAll(listOf("Wrong answer", "Go premium")))
        assertFalse(locked.any { it.contains("future") })
        click(quiz.findViewById(R.id.premiumButton))
        assertEquals(HomeActivity::class.java.name, shadowOf(quiz).nextStartedActivity.component!!.className)
        nextQuestion(quiz)
        answer(quiz, "buy", "acquire"); nextQuestion(quiz)
        assertTrue(result(quiz).containsAll(listOf("1/2", "Keep trying, you will get there.")))

        click(quiz.findViewById(R.id.quizNext))
        val resultFragment = quiz.supportFragmentManager.findFragmentByTag("QuizResultFragment")!!
        assertEquals("Premium quiz", dialog(resultFragment, "PremiumAccessDialogFragment").requireView().findViewById<TextView>(R.id.titleDialog).text)
        assertNull(shadowOf(quiz).peekNextStartedActivity())
    }

    /** The report form refuses to send without a reason, and "Other" without a comment. */
    @Test
    fun reportFormChecksReasonAndComment() {
        val (report, reasons) = openReportOnFirstQuestion()
        val before = reports6051()

        click(report.requireView().findViewById(R.id.sendIssue))
        idle()
        assertEquals("Please choose a reason.", (reasons.selectedItem as ReportContentReason).name)

        reasons.setSelection(3)
        idle(100)
        click(report.requireView().findViewById(R.id.sendIssue))
        assertEquals("Please write a comment.", report.requireView().findViewById<TextInputLayout>(R.id.reportIssueComment).error)
        idle()
        assertEquals(before, reports6051())
        assertTrue(report.isAdded)
    }

    // endregion

    /** Opens the report dialog on the first question of a free part 5 quiz, once its reasons are in. */
    private fun openReportOnFirstQuestion(): Pair<DialogFragment, Spinner> {
        startHome()
        click(row(openPart("Incomplete Sentences"), "Set 1"))
        val quiz = next<QuizActivity>()
        startFromInstructions(quiz)
        shadowOf(quiz).clickMenuItem(R.id.action_report_issue)
        val report = dialog(quiz.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!, "ReportIssueDialogFragment")
        val reasons = report.requireView().findViewById<Spinner>(R.id.reportIssueReason)
        AppDriver.waitFor { reasons.adapter?.count == 4 }
        return report to reasons
    }
}
