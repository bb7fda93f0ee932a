/*
 * Shows the signed-in user's failed quizzes in a grid and lets the user open one again, gating
 * premium quizzes behind a premium check. Each time the fragment becomes visible, loadPremium
 * reads the user's premium flag off the main thread, stores it, and then initializes the
 * presenter, which drives the view through renderQuizList, renderQuiz, the loading calls and the
 * error calls. A tapped item goes to the presenter, and its renderQuiz callback stores the quiz
 * and opens either a premium-access dialog or a finished-quiz dialog. Those dialogs answer through
 * the listener callbacks, which open the results screen, restart the quiz or open the premium
 * screen. The scroll position and the chosen quiz are saved and restored across recreation.
 */
package com.garrino.toeicworld.ui.fragment.profile.stats

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.domain.user.interactor.GetQuizFailedList
import com.garrino.toeicworld.domain.user.interactor.IsPremium
import com.garrino.toeicworld.model.QuizFailedItemModel
import com.garrino.toeicworld.presenter.QuizFailedListPresenter
import com.garrino.toeicworld.ui.activity.HomeActivity
import com.garrino.toeicworld.ui.activity.QuizActivity
import com.garrino.toeicworld.ui.adapter.QuizFailedListAdapter
import com.garrino.toeicworld.ui.fragment.BaseFragment
import com.garrino.toeicworld.ui.fragment.dialog.AlertDialogFragment
import com.garrino.toeicworld.ui.fragment.dialog.PremiumAccessDialogFragment
import com.garrino.toeicworld.ui.view.DividerItemDecoration
import com.garrino.toeicworld.utils.log
import com.garrino.toeicworld.view.QuizFailedListView
import com.google.android.material.snackbar.Snackbar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Tag passed to log when the premium lookup fails.
 */
private const val TAG = "QuizFailedListFragment"

/**
 * Bundle keys for the first fully visible row and the quiz last chosen.
 */
private const val STATE_CURRENT_POSITION = "CURRENT_POSITION"
private const val STATE_QUIZ_CLICK = "QUIZ_CLICK"

/**
 * Request codes handed to the dialogs and returned as target in their callbacks, so a callback can
 * tell which dialog answered.
 */
private const val DIALOG_FINISHED = 1
private const val DIALOG_PREMIUM_ACCESS_QUIZ = 2

class QuizFailedListFragment : BaseFragment(), QuizFailedListView,
    PremiumAccessDialogFragment.PremiumAccessListener, AlertDialogFragment.AlertListener {
    /**
     * Each access looks the view up again through requireView, so these throw if used before
     * onCreateView or after the view is destroyed.
     */
    private val recycler: RecyclerView get() = requireView().findViewById(R.id.recycler)
    private val emptyView: View get() = requireView().findViewById(R.id.emptyView)
    private val loading: View get() = requireView().findViewById(R.id.loading)
    /**
     * The quiz whose dialog is open or pending. Dialog results read it with !!, so it must be set
     * before any button is handled.
     */
    private var quizFailedItemModel: QuizFailedItemModel? = null
    /**
     * Set only by loadPremium, before the presenter is initialized, so the adapter gets the
     * current flag when the list is rendered.
     */
    private var isUserPremium: Boolean = false

    /**
     * Built on first use from the application's user repository; the activity must be attached by
     * then.
     */
    private val quizFailedListPresenter by lazy {
        val application = activity?.application as ToeicApplication
        QuizFailedListPresenter(
            GetQuizFailedList(application.userRepository)
        )
    }

    /**
     * Kept as a field, so items survive a view rebuild; showLoading relies on its item count.
     */
    private val quizFailedListAdapter by lazy {
        QuizFailedListAdapter()
    }

    private val onItemClickListener by lazy {
        object : QuizFailedListAdapter.OnItemClickListener {
            override fun onQuizItemClicked(quizFailedItemModel: QuizFailedItemModel) {
                quizFailedListPresenter.onQuizClicked(quizFailedItemModel)
            }
        }
    }

    /**
     * Holds the premium lookup subscription so onStop can cancel it.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * NO_POSITION means there is no scroll to restore.
     */
    private var scrollPosition = RecyclerView.NO_POSITION

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only present after recreation; the key is always written by onSaveInstanceState, so
        // getInt gets the saved value.
        savedInstanceState?.also {
            scrollPosition = it.getInt(STATE_CURRENT_POSITION)

            quizFailedItemModel =
                    it.getParcelable(STATE_QUIZ_CLICK)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_quiz_list_failed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is rebuilt on each onCreateView, so the layout manager, decoration and adapter
        // are attached to each new RecyclerView.
        quizFailedListAdapter.setOnItemClickListener(onItemClickListener)
        recycler.layoutManager = GridLayoutManager(
            context,
            resources.getInteger(R.integer.nb_columns_quiz_failed)
        )
        recycler.isNestedScrollingEnabled = false
        recycler.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL,
                true,
                false
            )
        )
        recycler.adapter = quizFailedListAdapter

    }

    override fun renderQuizList(quizList: List<QuizFailedItemModel>) {
        // An empty list shows the placeholder and leaves the adapter unchanged.
        if (quizList.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            recycler.visibility = View.GONE
        } else {
            emptyView.visibility = View.GONE
            recycler.visibility = View.VISIBLE
            // The premium flag goes with the data, so the adapter can show which items need
            // premium.
            quizFailedListAdapter.setDataList(isUserPremium, quizList)
            if (scrollPosition != RecyclerView.NO_POSITION) {
                // Used once, so a later render keeps the user's scroll.
                recycler.layoutManager!!.scrollToPosition(scrollPosition)
                scrollPosition = RecyclerView.NO_POSITION
            }
        }
    }

    override fun renderQuiz(quiz: QuizFailedItemModel) {
        // Stored before the check because checkPremiumAccess and the dialog handlers read the
        // field, not the argument.
        quizFailedItemModel = quiz
        checkPremiumAccess()
    }

    override fun showError(message: String) {
        // With no attached activity the error is dropped.
        activity?.also { activity ->
            Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun showErrorInternet() {
        activity?.also { activity ->
            Snackbar.make(
                activity.findViewById(android.R.id.content),
                getString(R.string.no_network_connection),
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    override fun showLoading() {
        // The spinner appears only on a first load; a reload over a filled list keeps the list on
        // screen.
        if (quizFailedListAdapter.itemCount == 0) {
            loading.visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        loading.visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        // Loads only when the fragment is both shown and marked visible to the user.
        // setUserVisibleHint covers a page that becomes visible while already started, so both
        // paths can trigger a load.
        if (isVisible && userVisibleHint) {
            loadPremium()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            loadPremium()
        }
    }

    private fun loadPremium() {
        val application = activity?.application as ToeicApplication
        // The lookup runs on the io scheduler and its result is delivered on the main thread, so
        // onSuccess can touch views and fields.
        IsPremium(application.billingRepository)
            .buildUseCaseSingle()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : SingleObserver<Boolean> {
                override fun onError(e: Throwable) {
                    log(TAG, e)
                }

                override fun onSuccess(t: Boolean) {
                    isUserPremium = t
                    // Initializing only after the flag arrives makes the first render use the
                    // right premium state; a failed lookup logs the error and leaves the presenter
                    // uninitialized.
                    quizFailedListPresenter.initialize(
                        this@QuizFailedListFragment,
                        (activity?.application as ToeicApplication).userToeicId
                    )
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

            })
    }

    override fun onStop() {
        super.onStop()
        quizFailedListPresenter.onStop()
        // clear disposes a pending lookup so onSuccess cannot run after stop, yet keeps the
        // container usable for the next onStart.
        compositeDisposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        quizFailedListPresenter.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val layoutManager = view?.findViewById<RecyclerView>(R.id.recycler)?.layoutManager as GridLayoutManager?
        // Can be NO_POSITION when no row is fully visible; renderQuizList then skips restoring the
        // scroll. With no view (on the back stack), the position to restore is kept.
        outState.putInt(STATE_CURRENT_POSITION, layoutManager?.findFirstCompletelyVisibleItemPosition() ?: scrollPosition)
        // May be null when no quiz has been chosen.
        outState.putParcelable(STATE_QUIZ_CLICK, quizFailedItemModel)
        super.onSaveInstanceState(outState)
    }

    private fun checkPremiumAccess() {
        // Does nothing when no quiz is stored. Example: isPremium true and isUserPremium false
        // opens the premium dialog; isPremium true with a premium user, or any non-premium quiz,
        // opens the finished-quiz dialog.
        quizFailedItemModel?.also { quiz ->
            if (quiz.isPremium && !isUserPremium) {
                val title = getString(R.string.dialog_premium_access_quiz_title)
                val text = getString(R.string.dialog_premium_access_quiz)
                createDialogPremium(title, text, DIALOG_PREMIUM_ACCESS_QUIZ)
            } else {
                createDialogQuizFinished()
            }
        }
    }

    private fun startQuiz() {
        activity?.also {
            // Precondition: quizFailedItemModel is non-null, or the !! throws.
            val bundle = QuizActivity.buildBundleStart(
                quizFailedItemModel!!.categoryId, quizFailedItemModel!!.categoryName,
                quizFailedItemModel!!.id, quizFailedItemModel!!.name, true
            )
            val intent = Intent(context, QuizActivity::class.java)
            intent.putExtras(bundle)
            it.startActivity(intent)
        }
    }

    private fun resultQuiz() {
        activity?.also {
            // Same arguments as startQuiz but builds the results bundle.
            val bundle = QuizActivity.buildBundleResult(
                quizFailedItemModel!!.categoryId, quizFailedItemModel!!.categoryName,
                quizFailedItemModel!!.id, quizFailedItemModel!!.name, true
            )
            val intent = Intent(context, QuizActivity::class.java)
            intent.putExtras(bundle)
            it.startActivity(intent)
        }
    }

    private fun createDialogQuizFinished() {
        // Skipped entirely when canTransitionFragment is false, so no dialog appears for that tap.
        if (canTransitionFragment) {
            // The quiz name is the dialog title.
            val title = quizFailedItemModel!!.name
            val message = getString(R.string.finished_quiz)
            val buttonPositive = getString(R.string.restart_quiz)
            AlertDialogFragment
                .newInstance(DIALOG_FINISHED, title, message, buttonPositive).apply {
                    show(
                        this@QuizFailedListFragment.childFragmentManager,
                        AlertDialogFragment.TAG
                    )
                }
        }
    }

    private fun createDialogPremium(title: String, message: String, requestCode: Int) {
        if (canTransitionFragment) {
            // requestCode comes back as target in the premium callbacks; both callbacks here
            // ignore it.
            PremiumAccessDialogFragment.newInstance(requestCode, title, message).apply {
                show(
                    this@QuizFailedListFragment.childFragmentManager,
                    PremiumAccessDialogFragment.TAG
                )
            }
        }
    }

    override fun onClickPremiumAccess(target: Int) {
        dismissDialog(PremiumAccessDialogFragment.TAG)
        // The dialog is dismissed before leaving, so it is not left open on return.
        startActivity(HomeActivity.buildIntentPremium(requireContext()))
    }

    override fun onClickLaterPremiumAccess(target: Int) {
        dismissDialog(PremiumAccessDialogFragment.TAG)
    }

    private fun dismissDialog(tag: String) {
        (childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.also {
            // A dialog is dismissed only while this fragment is visible; otherwise it stays in the
            // child fragment manager. A missing tag, or a fragment that is not a DialogFragment,
            // does nothing.
            if (isVisible) {
                it.dismiss()
            }
        }
    }

    override fun onClickAlert(target: Int, result: Int) {
        // Only the finished-quiz dialog is handled; any other target is ignored.
        when (target) {
            DIALOG_FINISHED -> {
                resultDialogFinishQuiz(result)
            }
        }
    }

    private fun resultDialogFinishQuiz(result: Int) {
        // RESULT_POSITIVE opens the results screen and RESULT_NEGATIVE restarts the quiz.
        // Any other value only closes the dialog.
        when (result) {
            AlertDialogFragment.RESULT_POSITIVE -> {
                resultQuiz()
            }
            AlertDialogFragment.RESULT_NEGATIVE -> {
                startQuiz()
            }
        }
        // Runs for every result, including the ones that start QuizActivity.
        dismissDialog(AlertDialogFragment.TAG)
    }

}
