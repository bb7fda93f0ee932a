/*
 * Shows a category's quizzes in a grid and turns a tap on a quiz into a dialog or the launch of
 * QuizActivity. Each onStart first asks IsPremium for the user's status, stores it in
 * isUserPremium and only then initializes the presenter, so the adapter and the access checks see
 * the flag before any list is rendered. Item taps go to the presenter, and the QuizListView
 * callbacks renderQuiz and downloadQuiz store the chosen quiz in quizItemModel.
 * checkPremiumAccess, checkProgress, the dialog handlers and the start, continue and result
 * launchers all read that field, which is saved across recreation together with the scroll
 * position.
 */
package com.garrino.toeicworld.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrino.asset.manager.AssetManager
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.domain.category.interactor.GetQuizList
import com.garrino.toeicworld.domain.quiz.Quiz
import com.garrino.toeicworld.domain.quiz.interactor.GetDownloadInfo
import com.garrino.toeicworld.domain.quiz.interactor.StartMediaDownload
import com.garrino.toeicworld.domain.user.interactor.IsPremium
import com.garrino.toeicworld.model.Navigation
import com.garrino.toeicworld.model.QuizItemModel
import com.garrino.toeicworld.model.TransitionAnimator
import com.garrino.toeicworld.presenter.QuizListPresenter
import com.garrino.toeicworld.ui.activity.HomeActivity
import com.garrino.toeicworld.ui.activity.QuizActivity
import com.garrino.toeicworld.ui.adapter.QuizListAdapter
import com.garrino.toeicworld.ui.fragment.dialog.AlertDialogFragment
import com.garrino.toeicworld.ui.fragment.dialog.PremiumAccessDialogFragment
import com.garrino.toeicworld.utils.log
import com.garrino.toeicworld.view.QuizListView
import com.google.android.material.snackbar.Snackbar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Target id for the started-quiz alert; onClickAlert matches on it to route the answer to
 * resultDialogStartQuiz.
 */
private const val DIALOG_START = 1

/**
 * Target id for the finished-quiz alert, routed to resultDialogFinishQuiz.
 */
private const val DIALOG_FINISHED = 2

/**
 * Passed to PremiumAccessDialogFragment when a premium quiz is opened; the premium callbacks here
 * receive it but do not branch on it.
 */
private const val DIALOG_PREMIUM_ACCESS_QUIZ = 3

/**
 * Passed to the premium dialog when a non-premium user taps download.
 */
private const val DIALOG_PREMIUM_DOWNLOAD = 4

/**
 * Saved-state key for the first fully visible grid position.
 */
private const val STATE_CURRENT_POSITION = "CURRENT_POSITION"

/**
 * Saved-state key for the quiz last chosen, so a dialog answered after recreation still has a quiz
 * to act on.
 */
private const val STATE_QUIZ_CLICK = "QUIZ_CLICK"

private const val KEY_CATEGORY_NAME = "CATEGORY_NAME"

private const val KEY_NAVIGATION = "NAVIGATION"

class QuizListFragment : BaseFragment(), TransitionAnimator, QuizListView,
    PremiumAccessDialogFragment.PremiumAccessListener, AlertDialogFragment.AlertListener {

    companion object {
        const val TAG = "QuizListFragment"

        /**
         * The navigation must be present, because the navigation delegate unwraps it with !!; the
         * title is optional and falls back to the app name.
         */
        fun newInstance(navigation: Navigation, categoryTitle: String): QuizListFragment =
            QuizListFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_NAVIGATION, navigation)
                    putString(KEY_CATEGORY_NAME, categoryTitle)
                }
            }
    }

    /**
     * Read by onCreateAnimation on every fragment transition.
     */
    private var disableTransitionAnimations = false
    /**
     * Stays false until the IsPremium check in onStart succeeds; it gates downloads and premium
     * quizzes.
     */
    private var isUserPremium = false
    /**
     * Quiz behind the current dialog or launch; the later steps unwrap it with !!, so it must be
     * set before any of them runs.
     */
    private var quizItemModel: QuizItemModel? = null

    /**
     * Built on first use, which requires the fragment to be attached because it reads the
     * application through requireActivity.
     */
    internal val quizListPresenter: QuizListPresenter by lazy {
        QuizListPresenter(
            GetQuizList(
                categoryRepository = (requireActivity().application as ToeicApplication).categoryRepository
            )
        )
    }

    private val quizListAdapter: QuizListAdapter by lazy {
        QuizListAdapter(
                getDownloadInfo = GetDownloadInfo(
                quizRepository = (requireActivity().application as ToeicApplication).quizRepository
            )
        )
    }

    /**
     * Only forwards both tap kinds to the presenter; the decision on what to show comes back
     * through renderQuiz or downloadQuiz.
     */
    private val onItemClickListener: QuizListAdapter.OnItemClickListener by lazy {
        object : QuizListAdapter.OnItemClickListener {
            override fun onQuizItemClicked(quizItemModel: QuizItemModel) {
                quizListPresenter.onQuizClicked(quizItemModel)
            }

            override fun onDownloadItemClicked(quizItemModel: QuizItemModel) {
                quizListPresenter.onDownloadClicked(quizItemModel)
            }
        }
    }

    /**
     * Resolved lazily, so the first read in onCreate captures the original argument before the
     * rebuilt one replaces it in the Bundle.
     */
    private val navigation: Navigation by lazy { requireArguments().getParcelable<Navigation>(KEY_NAVIGATION)!! }
    /**
     * Uses the app name when the argument is absent or null.
     */
    private val categoryName: String by lazy {
        requireArguments().getString(
            KEY_CATEGORY_NAME,
            getString(R.string.app_name)
        )
    }

    /**
     * Cleared rather than disposed in onStop, so it can take new subscriptions on the next
     * onStart.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * A value of -1 means no position is waiting to be restored.
     */
    private var scrollPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Rebuild the navigation argument keeping only the tab and category ids
        arguments?.putParcelable(
                KEY_NAVIGATION,
                Navigation.NavigationBuilder()
                        .setTabId(navigation.tabId)
                        .setCategoryId(navigation.categoryId).build()
        )

        // Both values are restored before the view exists; renderQuizList applies the position
        // once data arrives.
        savedInstanceState?.let {
            scrollPosition = it.getInt(STATE_CURRENT_POSITION)
            quizItemModel = it.getParcelable(STATE_QUIZ_CLICK)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quiz_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
        (activity as AppCompatActivity).supportActionBar?.run {
            title = categoryName
            setDisplayHomeAsUpEnabled(true)
        }
        // Up navigation behaves like the system back button.
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    requireActivity().onBackPressed()
                }
            })

        quizListAdapter.setOnItemClickListener(onItemClickListener)

        // The column count comes from resources, so it can differ between configurations.
        val gridLayoutManager = GridLayoutManager(context, resources.getInteger(R.integer.nb_columns_quiz))

        requireView().findViewById<RecyclerView>(R.id.recycler).run {
            layoutManager = gridLayoutManager
            adapter = quizListAdapter
        }
    }

    /**
     * The premium flag goes to the adapter with every list, so the list has to be rendered after
     * onStart has set it.
     */
    override fun renderQuizList(quizList: List<QuizItemModel>) {
        quizListAdapter.setDataList(isUserPremium, quizList)

        // Replace Scroll position
        if (scrollPosition != -1) {
            // scroll to saved list position
            requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager!!.scrollToPosition(scrollPosition)
            // Reset so that later refreshes keep the user's current scroll instead of jumping
            // back.
            scrollPosition = -1
        }
    }

    /**
     * Entry point after a quiz tap; the premium check comes first and then the progress dialog or
     * launch.
     */
    override fun renderQuiz(quiz: QuizItemModel) {
        quizItemModel = quiz

        checkPremiumAccess()
    }

    /**
     * Non-premium users only get the download upsell dialog; premium users start the media
     * download off the main thread with the notification channel and two maximum image widths in
     * pixels.
     */
    override fun downloadQuiz(quizItemModel: QuizItemModel) {
        this.quizItemModel = quizItemModel
        if (isUserPremium) {
            StartMediaDownload(
                quizRepository = (requireActivity().application as ToeicApplication).quizRepository
            )
                .buildUseCaseSingle(
                    quizItemModel.id,
                    getString(R.string.notification_channel_id),
                    quizItemModel.name,
                    intArrayOf(
                        requireContext().resources.getDimensionPixelSize(R.dimen.image_width_max),
                        requireContext().resources.getDimensionPixelSize(R.dimen.image_zoom_width_max)
                    )
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Boolean> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    // When the use case reports false, the download binding for this quiz id is
                    // released through AssetManager.
                    override fun onSuccess(isLaunchAlreadyFinish: Boolean) {
                        if (!isLaunchAlreadyFinish) {
                            AssetManager.unbindDownload(quizItemModel.id)
                        }
                    }

                    override fun onError(e: Throwable) {
                        log(TAG, e)
                    }
                })
        } else {
            // Display Premium Access
            createDialogPremium(
                getString(R.string.dialog_premium_access_quiz_title),
                getString(R.string.dialog_premium_access_quiz),
                DIALOG_PREMIUM_DOWNLOAD
            )
        }
    }

    /**
     * The message is anchored on the activity's content view; it does nothing when the fragment is
     * detached.
     */
    override fun showError(message: String) {
        activity?.let {
            Snackbar.make(it.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun showErrorInternet() {
        activity?.let {
            Snackbar.make(it.findViewById(android.R.id.content), R.string.no_network_connection, Snackbar.LENGTH_LONG)
                .show()
        }
    }

    /**
     * The spinner appears only while the grid is empty, so a refresh over existing items does not
     * cover them.
     */
    override fun showLoading() {
        if (quizListAdapter.itemCount == 0) {
            requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
    }


    /**
     * The premium status is checked again on every start, so it follows a purchase made in another
     * screen. If the check fails, only a log entry is written and the presenter is not initialized
     * for this start.
     */
    override fun onStart() {
        super.onStart()
        // Verify Premium Access
        IsPremium(billingRepository = (activity?.application as ToeicApplication).billingRepository)
            .buildUseCaseSingle()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : SingleObserver<Boolean> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onSuccess(isPremium: Boolean) {
                    isUserPremium = isPremium

                    // Passes this fragment as the view, the user id and the category id.
                    quizListPresenter.initialize(
                        this@QuizListFragment,
                        ((activity?.application) as ToeicApplication).userToeicId,
                        navigation.categoryId
                    )
                }

                override fun onError(e: Throwable) {
                    log(TAG, e)
                }
            })

    }

    /**
     * Clearing disposes the pending premium and download subscriptions, so their callbacks do not
     * reach a stopped fragment.
     */
    override fun onStop() {
        super.onStop()
        quizListPresenter.onStop()
        compositeDisposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        quizListPresenter.onDestroy()
    }

    /**
     * When no item is fully visible, findFirstCompletelyVisibleItemPosition returns -1, which is
     * the same "nothing to restore" value.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // A fragment on the back stack has no view; it keeps the position it would restore.
        outState.putInt(
            STATE_CURRENT_POSITION,
            (view?.findViewById<RecyclerView>(R.id.recycler)?.layoutManager as GridLayoutManager?)
                ?.findFirstCompletelyVisibleItemPosition() ?: scrollPosition
        )

        // Saves null when no quiz has been chosen yet.
        outState.putParcelable(STATE_QUIZ_CLICK, quizItemModel)

        super.onSaveInstanceState(outState)
    }

    /**
     * Does nothing when no quiz is stored. Example: a quiz with isPremium true and a user with
     * isUserPremium false gets the dialog, and every other combination goes on to checkProgress.
     */
    private fun checkPremiumAccess() {
        quizItemModel?.run {
            // Only a premium quiz opened by a non-premium user is blocked.
            // DIALOG_PREMIUM_ACCESS_QUIZ marks quiz access, while downloadQuiz uses
            // DIALOG_PREMIUM_DOWNLOAD.
            if (isPremium && !isUserPremium) {
                // Display Premium Access
                createDialogPremium(
                    getString(R.string.dialog_premium_access_quiz_title),
                    getString(R.string.dialog_premium_access_quiz),
                    DIALOG_PREMIUM_ACCESS_QUIZ
                )
            } else {
                checkProgress()
            }
        }
    }

    /**
     * END offers the results or a restart, PROGRESS offers to continue or restart, and READY,
     * NOT_DEFINED and any other status start the quiz directly.
     */
    private fun checkProgress() {

        when (quizItemModel!!.status) {
            Quiz.Status.END -> createDialogQuizFinished()
            Quiz.Status.PROGRESS -> createDialogQuizStarted()
            Quiz.Status.READY,
            Quiz.Status.NOT_DEFINED -> startQuiz()
            else -> startQuiz()
        }
    }

    /**
     * Opens QuizActivity from the beginning through buildBundleStart; it is skipped when the
     * fragment is not attached.
     */
    private fun startQuiz() {
        activity?.let {
            val bundle = QuizActivity.buildBundleStart(
                navigation.categoryId,
                categoryName,
                quizItemModel!!.id,
                quizItemModel!!.name,
                true
            )

            val intent = Intent(context, QuizActivity::class.java).apply { putExtras(bundle) }
            it.startActivity(intent)
        }
    }

    /**
     * Same launch as startQuiz, but it passes the stored currentQuestionId instead of the boolean
     * flag.
     */
    private fun continueQuiz() {
        activity?.let {
            val bundle = QuizActivity.buildBundleStart(
                navigation.categoryId,
                categoryName,
                quizItemModel!!.id,
                quizItemModel!!.name,
                quizItemModel!!.currentQuestionId
            )

            val intent = Intent(context, QuizActivity::class.java).apply { putExtras(bundle) }
            it.startActivity(intent)
        }
    }

    /**
     * Opens QuizActivity with buildBundleResult for the stored quiz.
     */
    private fun resultQuiz() {
        activity?.let {
            val bundle = QuizActivity.buildBundleResult(
                navigation.categoryId,
                categoryName,
                quizItemModel!!.id,
                quizItemModel!!.name,
                true
            )

            val intent = Intent(context, QuizActivity::class.java).apply { putExtras(bundle) }
            it.startActivity(intent)
        }
    }

    /**
     * The dialog is shown only when the BaseFragment flag canTransitionFragment allows a fragment
     * transaction.
     */
    private fun createDialogQuizStarted() {
        if (canTransitionFragment) {
            AlertDialogFragment.newInstance(
                DIALOG_START,
                getString(R.string.quiz_started),
                getString(R.string.continue_quiz),
                getString(R.string.restart_quiz)
            )
                .show(childFragmentManager, AlertDialogFragment.TAG)
        }
    }

    private fun createDialogQuizFinished() {
        AlertDialogFragment.newInstance(
            DIALOG_FINISHED,
            quizItemModel!!.name,
            getString(R.string.finished_quiz),
            getString(R.string.restart_quiz)
        ).show(childFragmentManager, AlertDialogFragment.TAG)
    }

    /**
     * Guarded by canTransitionFragment like the started-quiz dialog; target is handed back to the
     * premium callbacks.
     */
    private fun createDialogPremium(
        title: String,
        message: String,
        target: Int
    ) {
        if (canTransitionFragment) {
            PremiumAccessDialogFragment.newInstance(target, title, message)
                .show(childFragmentManager, PremiumAccessDialogFragment.TAG)
        }
    }

    /**
     * Closes the upsell and opens the premium screen through HomeActivity.buildIntentPremium.
     */
    override fun onClickPremiumAccess(target: Int) {
        this.dismissDialog(PremiumAccessDialogFragment.TAG)
        // Start Activity Premium
        startActivity(HomeActivity.buildIntentPremium(requireContext()))
    }

    override fun onClickLaterPremiumAccess(target: Int) {
        dismissDialog(PremiumAccessDialogFragment.TAG)
    }

    /**
     * Finds the dialog by tag in the child manager and dismisses it only while this fragment is
     * visible; otherwise the dialog is left open.
     */
    private fun dismissDialog(dialogTag: String) {
        (childFragmentManager.findFragmentByTag(dialogTag) as? DialogFragment)?.let {
            if (isVisible) {
                it.dismiss()
            }
        }
    }

    /**
     * Targets match the ids given to AlertDialogFragment.newInstance: DIALOG_START is the
     * started-quiz dialog, DIALOG_FINISHED the finished-quiz dialog.
     */
    override fun onClickAlert(target: Int, result: Int) {
        // Targets other than the two alert ids are ignored.
        when (target) {
            DIALOG_START -> resultDialogStartQuiz(result) // started quiz
            DIALOG_FINISHED -> resultDialogFinishQuiz(result) // finished quiz
        }
    }

    /**
     * RESULT_POSITIVE is the first action (continue), RESULT_NEGATIVE the second (restart). Any
     * other value only dismisses the dialog.
     */
    private fun resultDialogStartQuiz(dialogResult: Int) {
        when (dialogResult) {
            AlertDialogFragment.RESULT_POSITIVE -> continueQuiz() // continue quiz
            AlertDialogFragment.RESULT_NEGATIVE -> startQuiz() // start again
        }
        dismissDialog(AlertDialogFragment.TAG)
    }

    /**
     * RESULT_POSITIVE opens the results screen, RESULT_NEGATIVE restarts. Any other value only
     * dismisses the dialog.
     */
    private fun resultDialogFinishQuiz(dialogResult: Int) {
        when (dialogResult) {
            AlertDialogFragment.RESULT_POSITIVE -> resultQuiz() // result
            AlertDialogFragment.RESULT_NEGATIVE -> startQuiz() // start again
        }
        dismissDialog(AlertDialogFragment.TAG)
    }

    /**
     * Intercept onCreateAnimation to be able disable transition animations
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? =
        if (disableTransitionAnimations) {
            object : Animation() {}.apply {
                duration = 0
            }
        } else {
            super.onCreateAnimation(transit, enter, nextAnim)
        }

    /**
     * Affects only transitions that start after this call.
     */
    override fun enableTransitionAnimation() {
        disableTransitionAnimations = false
    }

    override fun disableTransitionAnimation() {
        disableTransitionAnimations = true
    }
}
