/*
 * Shows one lesson's text in an ObservableWebView and lets the user open quizzes linked to it. On
 * each start it first asks IsPremium whether the user is premium, on an io thread with the result
 * observed on the main thread, and only then initializes LessonDetailTextPresenter, which renders
 * the lesson through renderDetail. Rendering marks the lesson PROGRESS, and marks it END when the
 * web view reports completion; each write refreshes shared reader view models. Tapping a linked
 * quiz goes through the presenter into launchLinkedQuiz, then through a premium check and the
 * quiz's status to a dialog or straight into QuizActivity.
 */
package com.garrino.toeicworld.ui.fragment

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.data.engine.AnalyticsEngine
import com.garrino.toeicworld.domain.lesson.Lesson
import com.garrino.toeicworld.domain.lesson.LinkedQuiz
import com.garrino.toeicworld.domain.lesson.interactor.GetDetails
import com.garrino.toeicworld.domain.lesson.interactor.SetStatus
import com.garrino.toeicworld.domain.quiz.Quiz
import com.garrino.toeicworld.domain.quiz.interactor.GetQuizItem
import com.garrino.toeicworld.domain.user.interactor.IsPremium
import com.garrino.toeicworld.model.LessonDetailTextModel
import com.garrino.toeicworld.model.Navigation
import com.garrino.toeicworld.model.QuizItemModel
import com.garrino.toeicworld.model.TagFragment
import com.garrino.toeicworld.presenter.LessonDetailTextPresenter
import com.garrino.toeicworld.ui.activity.HomeActivity
import com.garrino.toeicworld.ui.activity.QuizActivity
import com.garrino.toeicworld.ui.fragment.dialog.AlertDialogFragment
import com.garrino.toeicworld.ui.fragment.dialog.PremiumAccessDialogFragment
import com.garrino.toeicworld.ui.fragment.dialog.ReportIssueDialogFragment
import com.garrino.toeicworld.ui.view.ObservableWebView
import com.garrino.toeicworld.ui.viewmodel.LessonListReaderViewModel
import com.garrino.toeicworld.ui.viewmodel.LessonTopicListReaderViewModel
import com.garrino.toeicworld.utils.PutSingleObserver
import com.garrino.toeicworld.utils.log
import com.garrino.toeicworld.view.LessonDetailTextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Request codes given to the alert and premium dialogs; onClickAlert matches them to tell which
 * dialog answered.
 */
private const val DIALOG_START = 1
private const val DIALOG_FINISHED = 2
private const val DIALOG_PREMIUM_ACCESS_QUIZ = 3

class LessonDetailTextFragment : BaseFragment(), TagFragment, LessonDetailTextView,
    PremiumAccessDialogFragment.PremiumAccessListener, AlertDialogFragment.AlertListener {
    override fun getFragmentTag(): String = TAG

    /**
     * Built on first use, which needs the fragment attached because both interactors take their
     * repositories from the application.
     */
    private val presenter: LessonDetailTextPresenter by lazy {
        LessonDetailTextPresenter(
            GetDetails(lessonRepository = (requireActivity().application as ToeicApplication).lessonRepository),
            GetQuizItem(quizRepository = (requireActivity().application as ToeicApplication).quizRepository)
        )
    }

    private val compositeDisposable = CompositeDisposable()

    /**
     * Read from the arguments set by newInstance; requireArguments throws if they are missing.
     */
    private val lessonId by lazy {
        requireArguments().getInt(KEY_LESSON_ID)
    }

    /**
     * Both view models are scoped to the activity, so other fragments of the same activity see the
     * refresh requests made in setStatus.
     */
    private val lessonListReader: LessonListReaderViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LessonListReaderViewModel::class.java)
    }

    private val lessonTopicReader: LessonTopicListReaderViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LessonTopicListReaderViewModel::class.java)
    }

    /**
     * The lesson's status as loaded in renderDetail, null before that; setStatus reads it but
     * never changes it.
     */
    private var status: Lesson.Status? = null

    private var lessonName: String? = null
    /**
     * Set by launchLinkedQuiz and read with !! by the premium, progress, dialog and launch steps
     * that follow it.
     */
    private var linkedQuiz: QuizItemModel? = null
    /**
     * Filled from IsPremium in onStart, before the presenter is initialized.
     */
    private var isUserPremium = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onCreateOptionsMenu to be called and add the report-issue action.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_lesson_detail_text, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as AppCompatActivity).setSupportActionBar(
            requireView().findViewById(R.id.lessonDetailToolbar)
        )
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        requireView().findViewById<Toolbar>(R.id.lessonDetailToolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        // Tints the spinner with the accent colour; SRC_IN keeps the drawable's shape and replaces
        // its colour.
        requireView().findViewById<ProgressBar>(R.id.lessonDetailTextLoading).indeterminateDrawable
            .setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.colorAccent),
                PorterDuff.Mode.SRC_IN
            )

        // Registered with this fragment as lifecycle owner, so the callback only acts while the
        // fragment is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // A back press first only collapses an expanded quiz list. If nothing was
                    // expanded, the callback disables itself and calls onBackPressed again, so the
                    // activity's normal back handling runs instead of this callback.
                    if (hideLinkedQuiz().not()) {
                        this.isEnabled = false
                        requireActivity().onBackPressed()
                    }
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_report_issue, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_report_issue) {
            displayDialogReportIssue()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun displayDialogReportIssue() {
        // Only opens the dialog while resumed; before renderDetail has run, the lesson name is
        // passed as an empty string.
        if (canTransitionFragment) {
            ReportIssueDialogFragment.newInstanceLesson(lessonId, lessonName ?: "")
                .show(childFragmentManager, ReportIssueDialogFragment.TAG)
        }
    }

    override fun onStart() {
        super.onStart()

        val getIsPremium = IsPremium((activity?.application as ToeicApplication).billingRepository)

        // Runs on each onStart, so the presenter is initialized again every time the fragment
        // comes back to the foreground; on an error it is only logged, and that start does not
        // initialize the presenter.
        getIsPremium.buildUseCaseSingle()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : SingleObserver<Boolean> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onSuccess(hasAccess: Boolean) {
                    isUserPremium = hasAccess
                    presenter.initialize(
                        this@LessonDetailTextFragment,
                        (requireActivity().application as ToeicApplication).userToeicId,
                        lessonId
                    )
                }

                override fun onError(throwable: Throwable) {
                    log(TAG, throwable)
                }
            })
    }

    override fun onStop() {
        super.onStop()
        // Collapses the quiz list so it is closed when the fragment is shown again.
        hideLinkedQuiz()
        presenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    /**
     * Receives the loaded lesson through LessonDetailTextView. It records the name for the title
     * and the report dialog, stores the status that setStatus checks, and loads the HTML before
     * building the quiz list.
     */
    override fun renderDetail(lesson: LessonDetailTextModel) {
        context?.let {
            AnalyticsEngine.getInstance(it).logScreen("lecons_ID_${lesson.name}")
        }
        lessonName = lesson.name
        (activity as AppCompatActivity).supportActionBar?.run {
            title = lesson.name
        }

        status = lesson.status

        requireView().findViewById<ObservableWebView>(R.id.lessonDetailTextContent)
            .loadDataWithBaseURL(
                "blarg://ignored",
                buildHtml(lesson.content, lesson.linkedQuizzes).toString(),
                "text/html; charset=utf-8",
                "utf-8",
                null
            )
        // The list is cleared first so a second render does not duplicate items. One item per quiz
        // is added, then the title view is appended after them, and the floating button that
        // expands this list is shown only when there is at least one quiz.
        if (lesson.linkedQuizzes.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.linkedQuizLayout).removeAllViews()
            val layoutInflater = LayoutInflater.from(requireContext())
            lesson.linkedQuizzes.forEach { quiz ->
                requireView().findViewById<LinearLayout>(R.id.linkedQuizLayout).addView(
                    createLinkedQuizItemView(
                        layoutInflater,
                        requireView().findViewById(R.id.linkedQuizLayout),
                        quiz
                    )
                )
            }
            requireView().findViewById<LinearLayout>(R.id.linkedQuizLayout)
                .addView((layoutInflater.inflate(
                    R.layout.view_linked_quiz_title,
                    requireView().findViewById(R.id.linkedQuizLayout),
                    false
                ) as TextView).apply {
                    text = getString(R.string.linkedQuiz)
                })

            requireView().findViewById<FloatingActionButton>(R.id.lessonDetailQuizLink).show()
            requireView().findViewById<FloatingActionButton>(R.id.lessonDetailQuizLink)
                .setOnClickListener { showLinkedQuiz() }
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.lessonDetailQuizLink).hide()
        }


        // When the web view reports onCompleted, the lesson is written as END; this listener is
        // set again on every render.
        requireView().findViewById<ObservableWebView>(R.id.lessonDetailTextContent).apply {
            setOnPageListener(object : ObservableWebView.OnPageListener {
                override fun onCompleted() {
                    setStatus(Lesson.Status.END)
                }
            })
        }

        // Written on every render; setStatus skips it when the loaded status is already END, so a
        // lesson loaded as END is not set back to PROGRESS by this call.
        setStatus(Lesson.Status.PROGRESS)
    }

    /**
     * Entry point of the quiz flow, reached through LessonDetailTextView; storing the quiz first
     * lets the later steps read linkedQuiz!!.
     */
    override fun launchLinkedQuiz(quiz: QuizItemModel) {
        linkedQuiz = quiz
        checkConnectedAccess()
    }

    override fun showError(message: String) {
        Snackbar.make(
            requireActivity().findViewById(android.R.id.content),
            message, Snackbar.LENGTH_LONG
        ).show()
    }

    override fun showErrorInternet() {
        Snackbar.make(
            requireActivity().findViewById(android.R.id.content),
            getString(R.string.no_network_connection), Snackbar.LENGTH_LONG
        ).show()
    }

    override fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.lessonDetailTextLoading).visibility =
            View.VISIBLE
    }

    override fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.lessonDetailTextLoading).visibility = View.GONE
    }

    /**
     * Expanding the floating button reveals the linked quiz list, and the overlay catches taps
     * outside it to collapse it again.
     */
    private fun showLinkedQuiz() {
        requireView().findViewById<View>(R.id.overlay).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.overlay).setOnClickListener {
            hideLinkedQuiz()
        }
        requireView().findViewById<FloatingActionButton>(R.id.lessonDetailQuizLink)
            .isExpanded = true
    }

    /**
     * Returns true only when it actually collapsed the list, which the back callback uses to
     * decide whether to consume the press.
     */
    private fun hideLinkedQuiz(): Boolean {
        return if (requireView().findViewById<FloatingActionButton>(R.id.lessonDetailQuizLink).isExpanded) {
            requireView().findViewById<FloatingActionButton>(R.id.lessonDetailQuizLink)
                .isExpanded = false
            requireView().findViewById<View>(R.id.overlay).visibility = View.GONE
            true
        } else {
            false
        }
    }


    /**
     * Joins the header, the content formatted into body_format, and the footer string resources.
     * The three line breaks are added only when linked quizzes exist, the same case in which the
     * floating button is shown.
     */
    private fun buildHtml(content: String?, linkedQuizzes: List<LinkedQuiz> = emptyList()): StringBuilder {
        val html = StringBuilder()
        html.append(resources.getString(R.string.header))
        html.append(resources.getString(R.string.body_format, content))
        if (linkedQuizzes.isNotEmpty()) {
            html.append("<br>"+"<br>"+"<br>")
        }
        html.append(resources.getString(R.string.footer))
        return html
    }

    /**
     * Only a lesson loaded as END is skipped; the check reads the status from renderDetail, which
     * this method does not change.
     */
    private fun setStatus(newStatus: Lesson.Status) {
        if (status == Lesson.Status.END) {
            return
        }
        SetStatus(
            lessonRepository =
            (requireActivity().application as ToeicApplication).lessonRepository
        ).buildUseCaseSingle(
            (requireActivity().application as ToeicApplication).userToeicId,
            lessonId,
            newStatus
        )
            // One ordered thread, so the writes are stored in the order they are sent and END stays.
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                // After each stored write the lesson list is asked to refresh; the topic list is
                // refreshed only when the lesson reached END.
                lessonListReader.shouldUpdateLessonList()
                if (newStatus == Lesson.Status.END) {
                    lessonTopicReader.shouldUpdateLessonTopicList()
                }
            }
            .subscribe(PutSingleObserver())
    }

    private fun createLinkedQuizItemView(
        layoutInflater: LayoutInflater,
        parent: ViewGroup,
        quiz: LinkedQuiz
    ): View {
        // Inflated without attaching, since the caller adds the view to the list itself.
        return layoutInflater
            .inflate(R.layout.item_linked_quiz, parent, false)
            .also { view ->
                view.findViewById<TextView>(R.id.linkedQuizTitle)
                    .apply {
                        text = quiz.name
                        TextViewCompat.setTextAppearance(
                            this,
                            R.style.TextAppearance_AppCompat_LinkedQuizItem
                        )
                    }
                // Collapses the list, then asks the presenter for the quiz by user id and quiz id.
                view.setOnClickListener {
                    hideLinkedQuiz()
                    presenter.onLinkedQuizClicked(
                        (requireActivity().application as ToeicApplication).userToeicId,
                        quiz.id
                    )
                }
            }
    }

    /**
     * Goes on only when a quiz has been set; a null linkedQuiz ends the flow here.
     */
    private fun checkConnectedAccess() {
        linkedQuiz?.let {
            checkPremiumAccess()
        }
    }

    private fun checkPremiumAccess() {
        // A premium quiz for a non-premium user shows the premium dialog with
        // DIALOG_PREMIUM_ACCESS_QUIZ.
        // Every other case goes on to the quiz's status.
        if (linkedQuiz!!.isPremium && !isUserPremium) {
            val title = getString(R.string.dialog_premium_access_quiz_title)
            val message = getString(R.string.dialog_premium_access_quiz)
            createDialogPremium(title, message, DIALOG_PREMIUM_ACCESS_QUIZ)
        } else {
            checkProgress()
        }
    }

    private fun checkProgress() {
        // Example: a PROGRESS quiz asks whether to continue or restart, an END quiz asks whether
        // to see results or restart, and READY, NOT_DEFINED or any other status starts it at once.
        when (linkedQuiz!!.status) {
            Quiz.Status.END -> createDialogQuizFinished()
            Quiz.Status.PROGRESS -> createDialogQuizStarted()
            Quiz.Status.READY, Quiz.Status.NOT_DEFINED -> startQuiz()
            else -> startQuiz()
        }
    }

    private fun startQuiz() {
        // Nothing starts when the fragment is detached from its activity.
        activity?.let {
            val bundle = QuizActivity.buildBundleStart(
                linkedQuiz!!.categoryId,
                linkedQuiz!!.categoryName,
                linkedQuiz!!.id,
                linkedQuiz!!.name,
                true
            )

            val intent = Intent(context, QuizActivity::class.java)
            intent.putExtras(bundle)
            it.startActivity(intent)
        }
    }

    private fun continueQuiz() {
        activity?.let {
            // Same target as startQuiz, but the last argument is the quiz's currentQuestionId
            // where startQuiz passes true.
            val bundle = QuizActivity.buildBundleStart(
                linkedQuiz!!.categoryId,
                linkedQuiz!!.categoryName,
                linkedQuiz!!.id,
                linkedQuiz!!.name,
                linkedQuiz!!.currentQuestionId
            )

            val intent = Intent(context, QuizActivity::class.java)
            intent.putExtras(bundle)
            it.startActivity(intent)
        }
    }

    private fun resultQuiz() {
        activity?.let {
            // Uses buildBundleResult with resultDisplay set, with the same category and quiz
            // fields as the start bundles.
            val bundle = QuizActivity.buildBundleResult(
                linkedQuiz!!.categoryId,
                linkedQuiz!!.categoryName,
                linkedQuiz!!.id,
                linkedQuiz!!.name,
                resultDisplay = true
            )

            val intent = Intent(context, QuizActivity::class.java)
            intent.putExtras(bundle)
            it.startActivity(intent)
        }
    }

    private fun createDialogQuizStarted() {
        // Only shown while resumed; otherwise the choice does nothing.
        if (canTransitionFragment) {
            val message = getString(R.string.quiz_started)
            val ok = getString(R.string.continue_quiz)
            val cancel = getString(R.string.restart_quiz)
            // DIALOG_START is matched by onClickAlert, where RESULT_POSITIVE continues and
            // RESULT_NEGATIVE restarts.
            AlertDialogFragment.newInstance(
                DIALOG_START,
                message, ok, cancel
            )
                .show(childFragmentManager, AlertDialogFragment.TAG)
        }
    }

    private fun createDialogQuizFinished() {
        // The quiz name serves as the dialog message.
        val message = linkedQuiz!!.name
        val ok = getString(R.string.finished_quiz)
        val cancel = getString(R.string.restart_quiz)
        // DIALOG_FINISHED is matched by onClickAlert, where RESULT_POSITIVE opens the results and
        // RESULT_NEGATIVE restarts.
        AlertDialogFragment.newInstance(
            DIALOG_FINISHED,
            message, ok, cancel
        ).show(childFragmentManager, AlertDialogFragment.TAG)
    }

    /**
     * requestCode comes back as target in the listener callbacks, which both ignore it here.
     */
    private fun createDialogPremium(title: String, message: String, requestCode: Int) {
        if (canTransitionFragment) {
            PremiumAccessDialogFragment
                .newInstance(requestCode, title, message)
                .show(childFragmentManager, PremiumAccessDialogFragment.TAG)
        }
    }

    override fun onClickPremiumAccess(target: Int) {
        dismissDialog(PremiumAccessDialogFragment.TAG)
        // Dismisses the dialog first, then opens HomeActivity through its premium intent.
        startActivity(HomeActivity.buildIntentPremium(requireContext()))
    }

    override fun onClickLaterPremiumAccess(target: Int) {
        dismissDialog(PremiumAccessDialogFragment.TAG)
    }

    /**
     * Dismisses only a DialogFragment found by tag in the child manager, and only while this
     * fragment is visible; otherwise the call does nothing.
     */
    private fun dismissDialog(tag: String) {
        val fragment = childFragmentManager.findFragmentByTag(tag)
        if (fragment is DialogFragment && isVisible) {
            fragment.dismiss()
        }
    }

    /**
     * Unknown targets are ignored. Result codes other than RESULT_POSITIVE and RESULT_NEGATIVE
     * launch nothing, but the dialog is still dismissed.
     */
    override fun onClickAlert(target: Int, result: Int) {
        when (target) {
            DIALOG_START -> resultDialogStartQuiz(result)
            DIALOG_FINISHED -> resultDialogFinishQuiz(result)
        }
    }

    private fun resultDialogStartQuiz(resultCode: Int) {
        when (resultCode) {
            AlertDialogFragment.RESULT_POSITIVE -> continueQuiz()
            AlertDialogFragment.RESULT_NEGATIVE -> startQuiz()
        }
        dismissDialog(AlertDialogFragment.TAG)
    }

    private fun resultDialogFinishQuiz(resultCode: Int) {
        when (resultCode) {
            AlertDialogFragment.RESULT_POSITIVE -> resultQuiz()
            AlertDialogFragment.RESULT_NEGATIVE -> startQuiz()
        }
        dismissDialog(AlertDialogFragment.TAG)
    }

    override fun newNavigation(navigation: Navigation) {
    }

    companion object {
        const val TAG = "LessonDetailTextFragment"
        private const val KEY_LESSON_ID = "LESSON_ID"

        /**
         * Stores lessonId in the arguments that the lessonId property reads lazily.
         */
        fun newInstance(lessonId: Int): LessonDetailTextFragment {
            return LessonDetailTextFragment().apply {
                val arg = Bundle()
                arg.putInt(KEY_LESSON_ID, lessonId)
                arguments = arg
            }
        }
    }
}
