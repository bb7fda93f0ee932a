/*
 * Shows the two mock exam choices, checks premium access and routes each card tap to ToeicActivity
 * to start, continue or review the exam. It also lets the user turn on or off the stored media for
 * each exam, with a switch and a progress ring. A card tap first writes categoryId, toeicType and
 * quizName. checkPremiumAccess, getToeic, checkProgress and the launch methods then read those
 * fields, so they must run after that tap. isUserPremium is filled in by onStart on each start and
 * gates both exam access and downloads. Every Rx subscription goes into compositeDisposable, and
 * onStop clears it and unbinds both download callbacks.
 */
package com.garrino.toeicworld.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.garrino.asset.manager.AssetManager
import com.garrino.asset.manager.DownloadCallback
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.data.engine.AnalyticsEngine
import com.garrino.toeicworld.data.utils.TOEIC_HALF_REAL
import com.garrino.toeicworld.data.utils.TOEIC_REAL
import com.garrino.toeicworld.domain.category.CategoryDownloadInfo
import com.garrino.toeicworld.domain.category.interactor.DeleteMediaDownload
import com.garrino.toeicworld.domain.category.interactor.GetDownloadInfo
import com.garrino.toeicworld.domain.category.interactor.GetToeic
import com.garrino.toeicworld.domain.category.interactor.StartMediaDownload
import com.garrino.toeicworld.domain.quiz.Quiz
import com.garrino.toeicworld.domain.user.interactor.IsPremium
import com.garrino.toeicworld.model.Navigation
import com.garrino.toeicworld.model.TagFragment
import com.garrino.toeicworld.ui.activity.HomeActivity
import com.garrino.toeicworld.ui.activity.ToeicActivity
import com.garrino.toeicworld.ui.activity.ToeicType
import com.garrino.toeicworld.ui.fragment.dialog.AlertDialogFragment
import com.garrino.toeicworld.ui.fragment.dialog.PremiumAccessDialogFragment
import com.garrino.toeicworld.ui.view.CircularProgressView
import com.garrino.toeicworld.ui.view.SwitchView
import com.garrino.toeicworld.utils.RevealCircleAnimatorHelper
import com.garrino.toeicworld.utils.getExpireTime
import com.garrino.toeicworld.utils.log
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Serves both as the log tag for every log call here and as the value returned by getFragmentTag.
 */
private const val TAG = "MockExamFragment"

/**
 * Targets 1 and 2 go to PremiumAccessDialogFragment. Targets 3 and 4 go to AlertDialogFragment and
 * are matched in onClickAlert. The premium callbacks ignore their target, so 1 and 2 end up acting
 * the same.
 */
private const val DIALOG_PREMIUM_ACCESS_QUIZ = 1
private const val DIALOG_PREMIUM_DOWNLOAD = 2
private const val DIALOG_START = 3
private const val DIALOG_FINISHED = 4

/**
 * Receives the button results of both dialog types it shows from childFragmentManager through the
 * two listener interfaces, and routes them back into its own launch methods.
 */
class StartToeicFragment : BaseFragment(), TagFragment, PremiumAccessDialogFragment.PremiumAccessListener, AlertDialogFragment.AlertListener {

    /**
     * clear() in onStop disposes every pending use case but keeps the container usable, so the
     * subscriptions made in the next onStart can be added to it again.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Stays null until a card is tapped. startToeic, continueQuiz and resultQuiz dereference it
     * with !!, so they depend on a tap having happened first.
     */
    private var toeicType: ToeicType? = null
    /**
     * Stays false until the check in onStart succeeds. A tap before then takes the non-premium
     * path, and a failed check leaves the previous value in place.
     */
    private var isUserPremium: Boolean = false

    /**
     * Set only in getToeic's success callback. checkProgress and the launch methods read it with
     * !!.
     */
    private var toeicModel: Quiz? = null

    /**
     * Reading this before any card tap would throw UninitializedPropertyAccessException. The card
     * click listeners are the only code that assigns it.
     */
    private lateinit var quizName: String
    /**
     * The exam category sent to GetToeic. The download methods take a parameter of the same name
     * that shadows this field, so those methods never read or change it.
     */
    private var categoryId: Int = 0

    /**
     * Lazy, so the application is first read when updateViewPremium runs, by which point the
     * fragment is attached to its activity.
     */
    private val getDownloadInfo: GetDownloadInfo by lazy {
        GetDownloadInfo((requireActivity().application as ToeicApplication).categoryRepository)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs once per fragment instance, which includes the new instance built when the activity
        // is recreated, so the screen can be logged more than once.
        super.onCreate(savedInstanceState)
        context?.let { context ->
            AnalyticsEngine.getInstance(context).logScreen(AnalyticsEngine.SCREEN_TOEIC_TAB)
        }
    }

    override fun onAttach(context: Context) {
        // Runs before the view is created, so the status bar colour is set each time the fragment
        // attaches, whichever screen was shown before.
        super.onAttach(context)
        updateColorStatusBar()
    }

    override fun onStart() {
        super.onStart()
        // Premium status is checked again on every start because onStop clears the earlier
        // subscription. For a Single, subscribeOn takes effect wherever it sits in the chain, so
        // the check runs on io and the result arrives on the main thread.
        IsPremium((activity?.application as ToeicApplication).billingRepository).buildUseCaseSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : SingleObserver<Boolean> {
                    override fun onSuccess(aBoolean: Boolean) {
                        isUserPremium = aBoolean
                        // Only a premium user has the download switches synced with stored state.
                        // For other users the switches keep whatever state the layout gives them.
                        if (isUserPremium) {
                            updateViewPremium(TOEIC_REAL)
                            updateViewPremium(TOEIC_HALF_REAL)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onError(e: Throwable) {
                        // On error isUserPremium keeps its earlier value and no view is changed.
                        log(TAG, e)
                    }
                })
    }

    private fun updateColorStatusBar() {
        // Window.statusBarColor is only available from Lollipop onward. The activity null check
        // keeps requireActivity from throwing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null) {
            requireActivity().window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_start_toeic, container, false)
        // The reveal animation uses the source view values that newInstance put into the arguments
        // bundle.
        RevealCircleAnimatorHelper
                .create(this)
                .start(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast assumes the host activity is an AppCompatActivity, and the toolbar comes from
        // this fragment's own layout.
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.nav_toeic_title)

        // Each card stores its category, type and name before the premium check, and later steps
        // read these fields. TOEIC_REAL pairs with ToeicType.TOEIC_REAL and TOEIC_HALF_REAL with
        // ToeicType.TOEIC_HALF_REAL throughout this class.
        requireView().findViewById<CardView>(R.id.startExamReal).setOnClickListener {
            AnalyticsEngine.getInstance(requireContext()).logEvent(AnalyticsEngine.EVENT_TOEIC_REAL)
            categoryId = TOEIC_REAL
            toeicType = ToeicType.TOEIC_REAL
            quizName = getString(R.string.toeic_real)
            checkPremiumAccess()
        }

        requireView().findViewById<CardView>(R.id.startExamHalfReal).setOnClickListener {
            AnalyticsEngine.getInstance(requireContext()).logEvent(AnalyticsEngine.EVENT_TOEIC_HALF_REAL)
            categoryId = TOEIC_HALF_REAL
            toeicType = ToeicType.TOEIC_HALF_REAL
            quizName = getString(R.string.toeic_half_real)
            checkPremiumAccess()
        }

        // Turning a switch on starts the media download for that category, and turning it off
        // deletes the stored media. A refused or failed download turns the switch back off in
        // code.
        requireView().findViewById<SwitchView>(R.id.switchDownloadToeicReal).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                downloadMediaToeic(TOEIC_REAL)
            } else {
                deleteMediaToeic(TOEIC_REAL)
            }
        }

        requireView().findViewById<SwitchView>(R.id.switchDownloadToeicHalfReal).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                downloadMediaToeic(TOEIC_HALF_REAL)
            } else {
                deleteMediaToeic(TOEIC_HALF_REAL)
            }
        }
    }

    /**
     * Syncs one category's switch and progress ring with its stored download state. TOEIC_REAL
     * drives the "real" views and any other id drives the "half real" views.
     */
    private fun updateViewPremium(categoryId: Int) {
        // The status read here comes from the repository, not from the views. This rebuilds the
        // switch and ring after the view is recreated or after onStop has unbound the callbacks.
        getDownloadInfo.buildUseCaseSingle(categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<CategoryDownloadInfo> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onSuccess(categoryDownloadInfo: CategoryDownloadInfo) {
                        when (categoryDownloadInfo.status) {
                            CategoryDownloadInfo.Status.SUCCESS -> {
                                if (categoryId == TOEIC_REAL) {
                                    requireView().findViewById<SwitchView>(R.id.switchDownloadToeicReal).setChecked(true, false)
                                    requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicReal).visibility = View.GONE
                                } else {
                                    requireView().findViewById<SwitchView>(R.id.switchDownloadToeicHalfReal).setChecked(true, false)
                                    requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicHalfReal).visibility = View.GONE
                                }
                            }
                            CategoryDownloadInfo.Status.RUNNING -> {
                                // Rebinding is what brings back live updates. onStop unbound the
                                // callback, so a download still running when the user returns
                                // would otherwise never move the ring again.
                                bindDownload(categoryId)
                                if (categoryId == TOEIC_REAL) {
                                    requireView().findViewById<SwitchView>(R.id.switchDownloadToeicReal).setChecked(true, false)
                                    // Only the stored progress value is set here and visibility is
                                    // left alone. The next onProgress callback from bindDownload
                                    // makes the ring VISIBLE.
                                    requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicReal).setProgress(categoryDownloadInfo.progress)
                                } else {
                                    requireView().findViewById<SwitchView>(R.id.switchDownloadToeicHalfReal).setChecked(true, false)
                                    requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicHalfReal).setProgress(categoryDownloadInfo.progress)
                                }
                            }
                            CategoryDownloadInfo.Status.START, CategoryDownloadInfo.Status.FAILED -> {
                                if (categoryId == TOEIC_REAL) {
                                    requireView().findViewById<SwitchView>(R.id.switchDownloadToeicReal).setChecked(false, false)
                                    requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicReal).visibility = View.GONE
                                } else {
                                    requireView().findViewById<SwitchView>(R.id.switchDownloadToeicHalfReal).setChecked(false, false)
                                    requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicHalfReal).visibility = View.GONE
                                }
                            }
                            else -> log(TAG, IllegalArgumentException("Status don't know"))
                        }
                    }

                    override fun onError(e: Throwable) {
                        log(TAG, e)
                    }
                })
    }

    private fun bindDownload(categoryId: Int) {
        // Registers a callback with AssetManager keyed by categoryId. Both ids are unbound in
        // onStop, and a failed or refused StartMediaDownload unbinds its own id. Each callback
        // looks its views up through requireView, so the choice of views depends only on whether
        // the id is TOEIC_REAL.
        AssetManager.bindDownload(categoryId, object : DownloadCallback {
            override fun onSuccess() {
                if (categoryId == TOEIC_REAL) {
                    requireView().findViewById<SwitchView>(R.id.switchDownloadToeicReal).setChecked(true, false)
                    requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicReal).visibility = View.GONE
                } else {
                    requireView().findViewById<SwitchView>(R.id.switchDownloadToeicHalfReal).setChecked(true, false)
                    requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicHalfReal).visibility = View.GONE
                }
            }

            override fun onStop() {
                // A stop hides the ring but leaves the switch as it was, unlike onSuccess and
                // onStart, which also set it on.
                if (categoryId == TOEIC_REAL) {
                    requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicReal).visibility = View.GONE
                } else {
                    requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicHalfReal).visibility = View.GONE
                }
            }

            override fun onStart() {
                if (categoryId == TOEIC_REAL) {
                    requireView().findViewById<SwitchView>(R.id.switchDownloadToeicReal).setChecked(true, false)
                    requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicReal).visibility = View.GONE
                } else {
                    requireView().findViewById<SwitchView>(R.id.switchDownloadToeicHalfReal).setChecked(true, false)
                    requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicHalfReal).visibility = View.GONE
                }
            }

            override fun onProgress(progress: Int) {
                // Only progress events make the ring visible. Every other callback and status
                // branch hides it. For example, events at 10, 40 and then success show the ring at
                // 10 and 40 and then hide it.
                if (categoryId == TOEIC_REAL) {
                    requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicReal).visibility = View.VISIBLE
                    requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicReal).setProgress(progress)
                } else {
                    requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicHalfReal).visibility = View.VISIBLE
                    requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicHalfReal).setProgress(progress)
                }
            }

        })
    }

    /**
     * DIALOG_PREMIUM_ACCESS_QUIZ marks the dialog as coming from a quiz tap. onClickPremiumAccess
     * receives the target but does not use it.
     */
    private fun checkPremiumAccess() {
        // Uses the value known at the moment of the tap. If the check in onStart has not finished
        // yet, even a premium user sees the premium dialog.
        if (isUserPremium) {
            getToeic()
        } else {
            createDialogPremium(getString(R.string.dialog_premium_access_quiz_title), getString(R.string.dialog_premium_access_quiz), DIALOG_PREMIUM_ACCESS_QUIZ)
        }
    }

    private fun getToeic() {
        // Loads the exam for the current userToeicId and the categoryId set by the card tap. A
        // success stores the exam and hands routing to checkProgress. An error is logged and its
        // message shown in a Toast, with no navigation.
        GetToeic((activity?.application as ToeicApplication).categoryRepository)
                .buildUseCaseSingle((activity?.application as ToeicApplication).userToeicId, categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Quiz> {
                    override fun onSuccess(toeic: Quiz) {
                        toeicModel = toeic
                        checkProgress()
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onError(e: Throwable) {
                        log(TAG, e)
                        Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Premium users get the callback bound before the download starts, so progress from the first
     * event reaches the ring. Non-premium users get the switch turned back off and the premium
     * dialog with DIALOG_PREMIUM_DOWNLOAD.
     */
    private fun downloadMediaToeic(categoryId: Int) {
        if (isUserPremium) {
            bindDownload(categoryId)
            // The two pixel sizes are the maximum image width and the maximum zoomed image width.
            // DeleteMediaDownload is given the same pair, so both use cases receive the same
            // sizes.
            StartMediaDownload((requireActivity().application as ToeicApplication).categoryRepository)
                    .buildUseCaseSingle(categoryId,
                            getString(R.string.notification_channel_id),
                            getString(R.string.toeic_download_notification),
                            intArrayOf(
                                    requireContext().resources.getDimensionPixelSize(R.dimen.image_width_max),
                                    requireContext().resources.getDimensionPixelSize(R.dimen.image_zoom_width_max)
                            ))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<Boolean> {
                        override fun onSuccess(success: Boolean) {
                            // True sets the switch on and hides the ring. False only drops the
                            // callback, which leaves the switch and ring as they stood.
                            if (success) {
                                if (categoryId == TOEIC_REAL) {
                                    requireView().findViewById<SwitchView>(R.id.switchDownloadToeicReal).setChecked(true, false)
                                    requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicReal).visibility = View.GONE
                                } else {
                                    requireView().findViewById<SwitchView>(R.id.switchDownloadToeicHalfReal).setChecked(true, false)
                                    requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicHalfReal).visibility = View.GONE
                                }
                            } else {
                                AssetManager.unbindDownload(categoryId)
                            }
                        }

                        override fun onSubscribe(d: Disposable) {
                            compositeDisposable.add(d)
                        }

                        override fun onError(e: Throwable) {
                            log(TAG, e)
                            // Nothing is stored: the binding goes and the switch turns back off.
                            AssetManager.unbindDownload(categoryId)
                            requireView().findViewById<SwitchView>(if (categoryId == TOEIC_REAL) R.id.switchDownloadToeicReal else R.id.switchDownloadToeicHalfReal).setChecked(false, false)
                        }
                    })
        } else {
            // The user's toggle is refused, so the switch is turned back off in code before the
            // premium dialog opens.
            if (categoryId == TOEIC_REAL) {
                requireView().findViewById<SwitchView>(R.id.switchDownloadToeicReal).setChecked(false, false)
            } else {
                requireView().findViewById<SwitchView>(R.id.switchDownloadToeicHalfReal).setChecked(false, false)
            }
            createDialogPremium(getString(R.string.dialog_premium_access_quiz_title), getString(R.string.dialog_premium_access_quiz), DIALOG_PREMIUM_DOWNLOAD)
        }
    }

    private fun deleteMediaToeic(categoryId: Int) {
        // Only a true result sets the views. A false result or an error changes no views, so the
        // switch stays where the user's tap left it. Any bound callback is not unbound here
        // either.
        DeleteMediaDownload((requireActivity().application as ToeicApplication).categoryRepository)
                .buildUseCaseSingle(categoryId, intArrayOf(
                        requireContext().resources.getDimensionPixelSize(R.dimen.image_width_max),
                        requireContext().resources.getDimensionPixelSize(R.dimen.image_zoom_width_max)
                ))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Boolean> {
                    override fun onSuccess(success: Boolean) {
                        if (success) {
                            if (categoryId == TOEIC_REAL) {
                                requireView().findViewById<SwitchView>(R.id.switchDownloadToeicReal).setChecked(false, false)
                                requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicReal).visibility = View.GONE
                            } else {
                                requireView().findViewById<SwitchView>(R.id.switchDownloadToeicHalfReal).setChecked(false, false)
                                requireView().findViewById<CircularProgressView>(R.id.progressDownloadToeicHalfReal).visibility = View.GONE
                            }
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onError(e: Throwable) {
                        log(TAG, e)
                    }
                })
    }

    private fun createDialogPremium(title: String, content: String, target: Int) {
        // When canTransitionFragment is false, no dialog appears and the tap or toggle has no
        // visible effect beyond the switch reset.
        if (canTransitionFragment) {
            PremiumAccessDialogFragment.newInstance(target, title, content)
                    .show(childFragmentManager, PremiumAccessDialogFragment.TAG)
        }
    }

    /**
     * PROGRESS on TOEIC_REAL starts the exam anew without asking. On TOEIC_HALF_REAL it offers
     * continue or restart. Only READY and NOT_DEFINED log a start event.
     */
    private fun checkProgress() {
        // toeicModel was set just before this call by getToeic's success callback.
        when (toeicModel!!.status) {
            Quiz.Status.PROGRESS -> {
                if (categoryId == TOEIC_REAL) {
                    startToeic()
                } else {
                    createDialogQuizStarted()
                }
            }
            Quiz.Status.READY, Quiz.Status.NOT_DEFINED -> {
                if (categoryId == TOEIC_REAL) {
                    AnalyticsEngine.getInstance(requireContext()).logEvent(AnalyticsEngine.EVENT_TOEIC_REAL_START)
                } else {
                    AnalyticsEngine.getInstance(requireContext()).logEvent(AnalyticsEngine.EVENT_TOEIC_HALF_REAL_START)
                }
                startToeic()
            }
            // A finished exam is never reopened straight away. The user chooses between reviewing
            // the results and restarting.
            Quiz.Status.END -> createDialogQuizFinished()
            else -> startToeic()
        }
    }

    private fun createDialogQuizStarted() {
        if (canTransitionFragment) {
            // DIALOG_START is read back in onClickAlert. RESULT_POSITIVE continues, RESULT_NEGATIVE
            // restarts.
            AlertDialogFragment.newInstance(DIALOG_START, getString(R.string.quiz_started), getString(R.string.continue_quiz), getString(R.string.restart_quiz))
                    .show(childFragmentManager, AlertDialogFragment.TAG)
        }
    }

    private fun createDialogQuizFinished() {
        if (canTransitionFragment) {
            // DIALOG_FINISHED is read back in onClickAlert. RESULT_POSITIVE opens results,
            // RESULT_NEGATIVE restarts.
            // quizName was set by the card tap that led here.
            AlertDialogFragment.newInstance(DIALOG_FINISHED, quizName, getString(R.string.finished_quiz), getString(R.string.restart_quiz))
                    .show(childFragmentManager, AlertDialogFragment.TAG)
        }
    }

    /**
     * The target is not read, so both premium dialog targets lead to the premium screen built by
     * HomeActivity.
     */
    override fun onClickPremiumAccess(target: Int) {
        dismissDialog(PremiumAccessDialogFragment.TAG)
        startActivity(HomeActivity.buildIntentPremium(requireContext()))
    }

    override fun onClickLaterPremiumAccess(target: Int) {
        dismissDialog(PremiumAccessDialogFragment.TAG)
    }

    private fun dismissDialog(tag: String) {
        // The dialog is dismissed only if the tag finds a DialogFragment while this fragment is
        // visible. Otherwise it stays on screen.
        val dialogFragment = childFragmentManager.findFragmentByTag(tag)
        if (dialogFragment is DialogFragment && isVisible) {
            dialogFragment.dismiss()
        }
    }

    /**
     * Targets other than DIALOG_START and DIALOG_FINISHED are ignored.
     */
    override fun onClickAlert(target: Int, choice: Int) {
        if (target == DIALOG_START) {
            resultDialogStartQuiz(choice)
        } else if (target == DIALOG_FINISHED) {
            resultDialogFinishQuiz(choice)
        }
    }

    private fun resultDialogStartQuiz(choice: Int) {
        if (choice == AlertDialogFragment.RESULT_POSITIVE) {
            continueQuiz()
        } else if (choice == AlertDialogFragment.RESULT_NEGATIVE) {
            startToeic()
        }
        // The dialog is dismissed after the chosen screen is launched. Any choice other than
        // RESULT_POSITIVE or RESULT_NEGATIVE only dismisses it.
        dismissDialog(AlertDialogFragment.TAG)
    }

    /**
     * Same handling as resultDialogStartQuiz. A choice other than RESULT_POSITIVE or
     * RESULT_NEGATIVE only dismisses the dialog.
     */
    private fun resultDialogFinishQuiz(choice: Int) {
        if (choice == AlertDialogFragment.RESULT_POSITIVE) {
            resultQuiz()
        } else if (choice == AlertDialogFragment.RESULT_NEGATIVE) {
            startToeic()
        }
        dismissDialog(AlertDialogFragment.TAG)
    }

    /**
     * Used both for a fresh start and for a restart from either dialog. Only the READY and
     * NOT_DEFINED branch logs a start event first, so restarts and PROGRESS starts on TOEIC_REAL
     * are not logged.
     */
    private fun startToeic() {
        activity?.let {
            val bundle = ToeicActivity.buildStartBundle(toeicType!!, toeicModel!!.id, quizName)
            val intent = Intent(context, ToeicActivity::class.java)
            intent.putExtras(bundle)
            it.startActivity(intent)
        }
    }

    private fun continueQuiz() {
        activity?.let {
            // Resumes at the exam's stored currentQuestionId and passes the expire time read from
            // the context, so ToeicActivity opens partway through the exam.
            val bundle = ToeicActivity.buildContinueBundle(toeicType!!, toeicModel!!.id, quizName, toeicModel!!.currentQuestionId, requireContext().getExpireTime())
            val intent = Intent(context, ToeicActivity::class.java)
            intent.putExtras(bundle)
            it.startActivity(intent)
        }
    }

    private fun resultQuiz() {
        activity?.let {
            // Reached only from the positive choice on the DIALOG_FINISHED dialog, and passes true
            // as the last bundle argument.
            val bundle = ToeicActivity.buildBundle(toeicType!!, toeicModel!!.id, quizName, true)
            val intent = Intent(context, ToeicActivity::class.java)
            intent.putExtras(bundle)
            it.startActivity(intent)
        }
    }

    /**
     * This screen does not react to navigation events.
     */
    override fun newNavigation(navigation: Navigation) {
        // Nothing
    }

    override fun onStop() {
        super.onStop()
        // Clearing disposes any use case still in flight, so none of its callbacks fire after the
        // fragment stops. Downloads themselves are not cancelled here.
        compositeDisposable.clear()
        // Both ids are unbound, bound or not. The next onStart rebinds a RUNNING download through
        // updateViewPremium, but only for a premium user.
        AssetManager.unbindDownload(TOEIC_REAL)
        AssetManager.unbindDownload(TOEIC_HALF_REAL)
    }

    companion object {

        fun newInstance(sourceView: View): StartToeicFragment {
            // The source view's values are stored in the arguments, so the reveal animation in
            // onCreateView can start from that view's position.
            return StartToeicFragment().apply {
                val bundle = Bundle()
                RevealCircleAnimatorHelper.addValues(bundle, sourceView)
                arguments = bundle
            }
        }
    }

    /**
     * Returns the same TAG constant used in the log calls.
     */
    override fun getFragmentTag(): String = TAG
}
