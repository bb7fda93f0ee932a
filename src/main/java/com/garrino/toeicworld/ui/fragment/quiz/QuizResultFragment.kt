/*
 * Shows a finished quiz's score, an animated arc and a grid of per-question results.
 * QuizResultPresenter loads these and calls back through the QuizResultView methods. Restart
 * relaunches the same quiz. Next first checks premium status through IsPremium off the main
 * thread, then either offers the premium dialog or, depending on the next quiz's status, asks to
 * continue or restart, or starts it. Every launch replaces the current activity. Dialog choices
 * come back through the PremiumAccessListener and AlertListener callbacks. The next-quiz paths
 * read quizResultModel, which exists only after renderQuizResult has run.
 */
package com.garrino.toeicworld.ui.fragment.quiz

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.domain.quiz.Quiz
import com.garrino.toeicworld.domain.quiz.interactor.GetQuizDetails
import com.garrino.toeicworld.domain.user.interactor.IsPremium
import com.garrino.toeicworld.model.QuestionResultItemModel
import com.garrino.toeicworld.model.QuizResultModel
import com.garrino.toeicworld.presenter.QuizResultPresenter
import com.garrino.toeicworld.ui.activity.HomeActivity
import com.garrino.toeicworld.ui.activity.QuestionResultListActivity
import com.garrino.toeicworld.ui.activity.QuizActivity
import com.garrino.toeicworld.ui.adapter.QuestionResultListAdapter
import com.garrino.toeicworld.ui.fragment.BaseFragment
import com.garrino.toeicworld.ui.fragment.dialog.AlertDialogFragment
import com.garrino.toeicworld.ui.fragment.dialog.PremiumAccessDialogFragment
import com.garrino.toeicworld.ui.view.quiz.ArcProgressView
import com.garrino.toeicworld.utils.log
import com.garrino.toeicworld.view.QuizResultView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.Snackbar

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.math.BigDecimal
import java.math.MathContext

import kotlin.math.roundToInt

/**
 * This is the target id sent with the continue/restart dialog and checked in onClickAlert.
 */
private const val DIALOG_START = 1
/**
 * This is the target id passed to the premium dialog.
 */
private const val DIALOG_PREMIUM_ACCESS_QUIZ = 2
private const val KEY_QUIZ_ID = "QUIZ_ID"
private const val KEY_QUIZ_NAME = "QUIZ_NAME"
private const val KEY_CATEGORY_ID = "CATEGORY_ID"
private const val KEY_CATEGORY_NAME = "CATEGORY_NAME"

class QuizResultFragment : BaseFragment(),
    QuizResultView,
    PremiumAccessDialogFragment.PremiumAccessListener,
    AlertDialogFragment.AlertListener {

    /**
     * Set by renderQuizResult. Reading it earlier throws.
     */
    private lateinit var quizResultModel: QuizResultModel

    /**
     * The arguments are read with the companion-object keys that newInstance writes.
     */
    private val categoryId: Int by lazy { requireArguments().getInt(CATEGORY_ID) }
    private val categoryName: String by lazy { requireArguments().getString(CATEGORY_NAME)!! }
    private val quizId: Int by lazy { requireArguments().getInt(QUIZ_ID) }
    private val quizName: String by lazy { requireArguments().getString(QUIZ_NAME)!! }

    /**
     * Holds the premium-check subscription, which onStop clears.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * The presenter is built on first use from the application's quiz repository, so the fragment
     * must be attached by then.
     */
    val quizResultPresenter by lazy {
        QuizResultPresenter(
            GetQuizDetails(
                (requireActivity().application as ToeicApplication).quizRepository
            )
        )
    }

    private val questionListAdapter: QuestionResultListAdapter by lazy { QuestionResultListAdapter() }

    /**
     * Clicks go to the presenter, which answers through renderQuestion.
     */
    private val onItemClickListener: QuestionResultListAdapter.OnItemClickListener by lazy {
        object : QuestionResultListAdapter.OnItemClickListener {
            override fun onQuestionResultItemClicked(questionResultItemModel: QuestionResultItemModel) {
                quizResultPresenter.onQuestionResultClicked(questionResultItemModel)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_quiz_result, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))

        requireView().findViewById<Toolbar>(R.id.toolbar)?.let {
            it.setNavigationIcon(R.drawable.ic_arrow)
            it.setNavigationOnClickListener { requireActivity().onBackPressed() }
        }

        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout, verticalOffset: Int) {
                requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)?.let {
                    // Position is the fraction of the app bar still expanded, and it is 0 when
                    // there is no scroll range, which avoids a division by zero. For example, with
                    // a range of 200 and an offset of -180: (200-180)/200 = 0.1, so the category
                    // title is shown.
                    val position = if (layout.totalScrollRange == 0) 0f else {
                        (layout.totalScrollRange - Math.abs(verticalOffset)).toFloat() / layout.totalScrollRange.toFloat()
                    }
                    if (position < 0.2) {
                        it.title = categoryName
                    } else {
                        it.title = ""
                    }

                    // Fade the collapsed title in as the app bar collapses
                    val titleColor = Color.WHITE
                    // Opaque white gives an alpha of 255.
                    val alpha = Color.alpha(titleColor)
                    // At position 0.1, the factor is 1 - 0.5 = 0.5, giving an alpha of
                    // round(127.5) = 128. At position 0 the title is fully opaque.
                    val transitionDiff = 1 - position * 5

                    val transitionColor = (alpha * transitionDiff)
                        .toDouble()
                        .roundToInt()
                    it.setCollapsedTitleTextColor(
                        Color.argb(
                            transitionColor,
                            Color.red(titleColor),
                            Color.green(titleColor),
                            Color.blue(titleColor)
                        )
                    )
                    // The expanded title is kept invisible, so text appears only in the collapsed
                    // bar.
                    it.setExpandedTitleColor(Color.TRANSPARENT)
                }
            }
        })

        questionListAdapter.setOnItemClickListener(onItemClickListener)
        // The column count comes from an integer resource, so it can vary by configuration.
        val gridLayoutManager = GridLayoutManager(context, resources.getInteger(R.integer.nb_columns_question_result))
        requireView().findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = gridLayoutManager
            adapter = questionListAdapter
        }

        requireView().findViewById<Button>(R.id.quizRestart).setOnClickListener {
            // Restart reopens the current quiz and skips the instructions, since false is passed.
            startQuiz(quizId, quizName, false)
        }
        requireView().findViewById<Button>(R.id.quizNext).setOnClickListener {
            checkPremiumAccess()
        }

        // The presenter receives the user and quiz ids and later calls the render and loading
        // methods back.
        quizResultPresenter.initialize(this, (activity?.application as ToeicApplication).userToeicId, quizId)
    }

    override fun renderQuizResult(quizResultModel: QuizResultModel) {
        this.quizResultModel = quizResultModel
        // MathContext(2) rounds to two significant digits. For example, 4.25 becomes 4.3, and 7.0
        // prints as "7" once trailing zeros are stripped. toPlainString keeps 150 from showing as
        // 1.5E+2.
        val scoreCurrent = BigDecimal(quizResultModel.currentScore.toDouble(), MathContext(2))
        val scoreTotal = BigDecimal(quizResultModel.totalScore.toDouble(), MathContext(2))
        requireView().findViewById<TextView>(R.id.resultValue).text =
            getString (R.string.score, scoreCurrent.stripTrailingZeros().toPlainString(), scoreTotal.stripTrailingZeros().toPlainString())
        // The score ratio drives both the arc and the headline text.
        displayProgressQuiz((quizResultModel.currentScore / quizResultModel.totalScore).toFloat())

        requireView().findViewById<LinearLayout>(R.id.quizHeaderContainer).visibility = View.VISIBLE
        questionListAdapter.setDataList(quizResultModel.questionList)

        // Next is available only when the result model carries a following quiz.
        requireView().findViewById<Button>(R.id.quizNext).visibility = if (quizResultModel.quizNext == null) View.GONE else View.VISIBLE
    }

    override fun renderQuestion(questionResultItemModel: QuestionResultItemModel) {
        // Opens the detail list positioned at the clicked question's id.
        val bundle = QuestionResultListActivity.buildBundle(categoryName, quizId, quizName, questionResultItemModel.id)
        val intent = Intent(context, QuestionResultListActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun displayProgressQuiz(progress: Float) {
        val title = getScoreTitleToDisplay(progress)
        requireView().findViewById<TextView>(R.id.resultText).text = title

        // A positive ratio animates the arc's progress property to its value over 750 ms at a
        // linear rate. Zero is set directly.
        if (progress > 0) {
            val animator = ObjectAnimator.ofFloat(requireView().findViewById<ArcProgressView>(R.id.resultProgress), "progress", progress)
            animator.duration = 750
            animator.interpolator = LinearInterpolator()
            animator.start()
        } else {
            requireView().findViewById<ArcProgressView>(R.id.resultProgress).setProgress(progress)
        }

    }

    /**
     * For example, 0.8 selects the 76 to 100 text, 0.6 selects the 51 to 75 text, and 0.3 or 0.5
     * falls to the lowest band.
     */
    private fun getScoreTitleToDisplay(progress: Float) = when (progress) {
        in 0.76..1.0 -> getString(R.string.quiz_result_76_100)
        in 0.51..0.75 -> getString(R.string.quiz_result_51_76)
        else -> getString(R.string.quiz_result_0_50)
    }

    private fun checkPremiumAccess() {
        val isPremiumUseCase = IsPremium((activity?.application as ToeicApplication).billingRepository)
        // The check runs on the io scheduler and its result is delivered on the main thread, where
        // the dialogs and launches happen.
        isPremiumUseCase.buildUseCaseSingle()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : SingleObserver<Boolean> {
                override fun onSuccess(isPremium: Boolean) {
                    // The premium dialog appears only when the next quiz is premium and the user
                    // is not. Every other case goes on to the status check.
                    if (quizResultModel.quizNext!!.isPremium && !isPremium) {
                        val title = getString(R.string.dialog_premium_access_quiz_title)
                        val message = getString(R.string.dialog_premium_access_quiz)
                        createDialogPremium(title, message, DIALOG_PREMIUM_ACCESS_QUIZ)
                    } else {
                        checkProgress()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                // A failed check is only logged, so pressing next then has no visible effect.
                override fun onError(e: Throwable) {
                    log("QuizListFragment", e)
                }
            })
    }

    private fun checkProgress() {
        val quizNext = quizResultModel.quizNext!!
        // A quiz already in progress asks whether to continue or restart. Any other status,
        // including null, starts it with its instructions.
        when (quizNext.status) {
            Quiz.Status.PROGRESS -> {
                createDialogQuizStarted()
            }
            Quiz.Status.READY, Quiz.Status.END, Quiz.Status.NOT_DEFINED, null -> {
                startQuiz(quizNext.id, quizNext.name, true)
            }
        }
    }

    /**
     * The instruction flag chooses whether the new quiz opens on its instruction screen. Finishing
     * the activity removes this result screen from the back stack. Nothing happens when detached.
     */
    private fun startQuiz(quizId: Int, quizName: String, instruction: Boolean) {
        val activity = activity
        if (activity != null) {
            val bundle = QuizActivity.buildBundleStart(categoryId, categoryName, quizId, quizName, instruction)
            val intent = Intent(context, QuizActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
            activity.finish()
        }
    }

    private fun continueQuiz() {
        val activity = activity
        if (activity != null) {
            val quizNext = quizResultModel.quizNext!!
            // Continuing passes the saved current question id instead of the instruction flag, so
            // the quiz resumes where it stopped.
            val bundle = QuizActivity.buildBundleStart(categoryId, categoryName, quizNext.id, quizNext.name, quizNext.currentQuestionId)
            val intent = Intent(context, QuizActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
            activity.finish()
        }
    }

    private fun createDialogPremium(title: String, message: String, target: Int) {
        // The dialog is shown only when BaseFragment's canTransitionFragment allows a fragment
        // transaction.
        if (canTransitionFragment) {
            PremiumAccessDialogFragment.newInstance(target, title, message)
                .show(childFragmentManager, PremiumAccessDialogFragment.TAG)
        }
    }

    private fun createDialogQuizStarted() {
        if (canTransitionFragment) {
            val title = getString(R.string.quiz_started)
            val positive = getString(R.string.continue_quiz)
            val negative = getString(R.string.restart_quiz)
            // DIALOG_START comes back in onClickAlert and is the only target it handles.
            AlertDialogFragment.newInstance(
                DIALOG_START,
                title,
                positive,
                negative
            ).show(childFragmentManager, AlertDialogFragment.TAG)
        }
    }

    /**
     * The target is ignored. Every premium acceptance opens the home screen's premium entry.
     */
    override fun onClickPremiumAccess(target: Int) {
        dismissDialog(PremiumAccessDialogFragment.TAG)
        startActivity(HomeActivity.buildIntentPremium(requireContext()))
    }

    override fun onClickLaterPremiumAccess(target: Int) {
        dismissDialog(PremiumAccessDialogFragment.TAG)
    }

    override fun showError(message: String) {
        activity?.let {
            Snackbar.make(
                it.findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    override fun showErrorInternet() {
        activity?.let {
            Snackbar.make(
                it.findViewById(android.R.id.content),
                getString(R.string.no_network_connection),
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    override fun onClickAlert(target: Int, result: Int) {
        // Alerts with other targets are ignored and stay open.
        if (target == DIALOG_START) {
            resultDialogStartQuiz(result)
        }
    }

    private fun resultDialogStartQuiz(result: Int) {
        // RESULT_POSITIVE continues the next quiz and RESULT_NEGATIVE restarts it from the
        // instructions. Any other result only dismisses the dialog.
        when (result) {
            AlertDialogFragment.RESULT_POSITIVE -> {
                continueQuiz()
            }
            AlertDialogFragment.RESULT_NEGATIVE -> {
                val quizNext = quizResultModel.quizNext!!
                startQuiz(quizNext.id, quizNext.name, true)
            }
        }
        // The dialog is dismissed after any result, including results that start nothing.
        dismissDialog(AlertDialogFragment.TAG)
    }

    private fun dismissDialog(tag: String) {
        val prev = childFragmentManager.findFragmentByTag(tag)
        // Dismissal happens only when the tagged fragment is a DialogFragment and this fragment is
        // visible.
        if (prev is DialogFragment && isVisible) {
            prev.dismiss()
        }
    }

    override fun showLoading() {
        // The spinner appears only while the grid is still empty, so reloading over existing
        // results does not cover them.
        if (questionListAdapter.itemCount == 0) {
            requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
    }

    override fun onStop() {
        super.onStop()
        // Clearing disposes the pending premium check, so its callback cannot arrive after the
        // fragment stops.
        compositeDisposable.clear()
        quizResultPresenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        quizResultPresenter.onDestroy()
    }

    companion object {
        const val TAG = "QuizResultFragment"

        /**
         * These argument keys are written by newInstance and read by the lazy properties.
         */
        private const val CATEGORY_ID = "CATEGORY_ID"
        private const val CATEGORY_NAME = "CATEGORY_NAME"
        private const val QUIZ_ID = "QUIZ_ID"
        private const val QUIZ_NAME = "QUIZ_NAME"

        /**
         * Bundles the category and quiz identity that the lazy properties read back later.
         */
        fun newInstance(categoryId: Int, categoryName: String, quizId: Int, quizName: String): QuizResultFragment {
            val args = Bundle().apply {
                putInt(CATEGORY_ID, categoryId)
                putString(CATEGORY_NAME, categoryName)
                putInt(QUIZ_ID, quizId)
                putString(QUIZ_NAME, quizName)
            }
            val fragment = QuizResultFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
