/*
 * Shows the premium subscription screen and switches it between a subscribed layout and a
 * go-premium layout that shows the price and free-trial offer. On every resume, and whenever the
 * activity-scoped PremiumViewModel emits updatePremiumView, premiumPresenter is initialized with
 * this fragment, and renderPremium picks the layout. The go-premium branch also initializes
 * billingPresenter, and renderPrice and renderFreeTrialPeriod fill in the offer. The subscribe
 * button runs the SubscribePremium completable off the main thread behind a wait dialog and a
 * locked orientation, then signals the ViewModel so the screen refreshes. Rx subscriptions and the
 * three presenters are released in onStop and onDestroy.
 */
package com.garrino.toeicworld.ui.fragment

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.data.engine.AnalyticsEngine
import com.garrino.toeicworld.domain.billing.Period
import com.garrino.toeicworld.domain.billing.interactor.GetBillingInfo
import com.garrino.toeicworld.domain.billing.interactor.SubscribePremium
import com.garrino.toeicworld.domain.billing.repository.BillingRepository
import com.garrino.toeicworld.domain.user.interactor.IsPremium
import com.garrino.toeicworld.model.Navigation
import com.garrino.toeicworld.model.TagFragment
import com.garrino.toeicworld.presenter.BillingInfoListPresenter
import com.garrino.toeicworld.presenter.IsPremiumPresenter
import com.garrino.toeicworld.presenter.PremiumPresenter
import com.garrino.toeicworld.ui.fragment.dialog.WaitDialogFragment
import com.garrino.toeicworld.ui.viewmodel.PremiumViewModel
import com.garrino.toeicworld.utils.displaySnackbarMessage
import com.garrino.toeicworld.utils.dismissDialog
import com.garrino.toeicworld.utils.displayCGUFragment
import com.garrino.toeicworld.utils.displayCGVFragment
import com.garrino.toeicworld.utils.dpToPx
import com.garrino.toeicworld.utils.log
import com.garrino.toeicworld.utils.updateColorStatusBar
import com.garrino.toeicworld.utils.RevealCircleAnimatorHelper
import com.garrino.toeicworld.view.BillingInfoListView
import com.garrino.toeicworld.view.IsSubscribeGooglePlayView
import com.garrino.toeicworld.view.PremiumRoleView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * This fragment is the view for all three presenters, so every render and show callback below
 * works on its inflated layout and needs requireView() to succeed.
 */
class PremiumFragment : BaseFragment(), TagFragment, PremiumRoleView , BillingInfoListView, IsSubscribeGooglePlayView {

    /**
     * Holds the purchase subscription from subscribeUser; disposing it in onStop means that
     * subscription's callbacks no longer run.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Each lazy presenter reads billingRepository from the hosting activity's ToeicApplication on
     * first use. The cast throws if the fragment has no activity at that moment, so first access
     * must happen while attached.
     */
    private val premiumPresenter: PremiumPresenter by lazy {
        val billingRepository = (activity?.application as ToeicApplication)
                .billingRepository

        PremiumPresenter(IsPremium(billingRepository))
    }

    private val billingPresenter: BillingInfoListPresenter by lazy {
        val billingRepository = (activity?.application as ToeicApplication)
                .billingRepository

        BillingInfoListPresenter(GetBillingInfo(billingRepository))
    }

    /**
     * Separate from premiumPresenter, though it wraps its own IsPremium over the same repository;
     * it is initialized only from the unsubscribe link in bindIsPremiumViews.
     */
    private val isPremiumPresenter: IsPremiumPresenter by lazy {
        val billingRepository = (activity?.application as ToeicApplication)
                .billingRepository

        IsPremiumPresenter(IsPremium(billingRepository))
    }

    /**
     * Scoped to the activity through requireActivity(), so fragments in the same activity share
     * this instance and its updatePremiumView signal.
     */
    private val premiumViewModel: PremiumViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(PremiumViewModel::class.java)
    }

    private val billingRepository: BillingRepository by lazy {
        (activity?.application as ToeicApplication).billingRepository
    }

    /**
     * Copy of the activity's requested orientation, saved in subscribeUser before locking and
     * written back in both purchase callbacks; the initial value is only a default until the first
     * purchase.
     */
    private var orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.let { AnalyticsEngine.getInstance(it).logScreen(AnalyticsEngine.SCREEN_PREMIUM_TAB) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_premium, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.free_trial_banner).background = VectorDrawableCompat.create(resources, R.drawable.ic_premium_free_trial, null)

        // Observing with viewLifecycleOwner ties the observer to the current view, so it is
        // removed when that view is destroyed; each emission refreshes the premium state.
        premiumViewModel.updatePremiumView.observe(viewLifecycleOwner, Observer { initPremiumInfo() })

        requireView().findViewById<TextView>(R.id.cgu).setOnClickListener {
            displayCGUFragment(this@PremiumFragment)
        }

        requireView().findViewById<TextView>(R.id.cgv).setOnClickListener {
            displayCGVFragment(this@PremiumFragment)
        }

        requireView().findViewById<Button>(R.id.subscribe_button).setOnClickListener {
            // The event is logged before the purchase starts, so it counts taps rather than
            // completed purchases.
            AnalyticsEngine.getInstance(requireContext()).logEvent(AnalyticsEngine.EVENT_BECOME_PREMIUM)
            subscribeUser()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        updateColorStatusBar(this, ContextCompat.getColor(requireContext(), R.color.colorStatusBarPremium))
    }

    override fun onResume() {
        super.onResume()
        // Premium state is queried again each time the fragment resumes, including on return from
        // the subscriptions page opened by renderIsSubscribeGooglePlay.
        initPremiumInfo()
    }

    /**
     * Presenters are stopped after the Rx work is released and before the base class stops.
     */
    override fun onStop() {
        compositeDisposable.dispose()
        premiumPresenter.onStop()
        billingPresenter.onStop()
        isPremiumPresenter.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        premiumPresenter.onDestroy()
        billingPresenter.onDestroy()
        isPremiumPresenter.onDestroy()
        super.onDestroy()
    }

    /**
     * billingPresenter is initialized only in the non-premium branch, so price and trial data are
     * requested only when the offer is shown.
     */
    override fun renderPremium(isPremium: Boolean) {
        if (isPremium) {
            bindIsPremiumViews()
        } else {
            billingPresenter.initialize(this)
            bindGoPremiumViews()
        }
    }

    override fun renderPrice(price: String) {
        val pricePerYear = requireView().findViewById<TextView>(R.id.premium_price)
        setPrice(pricePerYear, price)
    }

    /**
     * A null period leaves the banner and button untouched. Otherwise the first unit with a
     * positive count wins, in the order days, weeks, months, years; for example 0 days, 2 weeks
     * and 1 month gives 2 with the weeks string. If every unit is zero, the banner is still shown,
     * with a count of 0 and a null unit text.
     */
    override fun renderFreeTrialPeriod(period: Period?) {
        period ?: return
        var freeTrialPeriod = 0
        var text: String? = null

        when {
            period.days > 0 -> {
                freeTrialPeriod = period.days
                text = getString(R.string.days)
            }
            period.weeks > 0 -> {
                freeTrialPeriod = period.weeks
                text = getString(R.string.weeks)
            }
            period.months > 0 -> {
                freeTrialPeriod = period.months
                text = getString(R.string.months)
            }
            period.years > 0 -> {
                freeTrialPeriod = period.years
                text = getString(R.string.years)
            }
        }

        requireView().findViewById<TextView>(R.id.free_trial_banner).text = getString(R.string.free_trial_period, freeTrialPeriod, text)
        requireView().findViewById<TextView>(R.id.free_trial_banner).visibility = View.VISIBLE
        // The button label switches to the trial wording whenever a trial period is rendered.
        requireView().findViewById<Button>(R.id.subscribe_button).text = getString(R.string.start_trial)
    }

    override fun renderIsSubscribeGooglePlay(isSubscribeGooglePlay: Boolean) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_google_play_subscriptions))))
    }

    override fun showError(message: String) {
        // Both error snackbars are anchored on the activity's content view and are skipped once
        // the fragment has no activity.
        activity?.let { Snackbar.make(it.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show() }
    }

    override fun showErrorInternet() {
        activity?.let { Snackbar.make(it.findViewById(android.R.id.content), getString(R.string.no_network_connection), Snackbar.LENGTH_LONG).show() }
    }

    /**
     * Loading swaps the scrolling content for the progress bar; hideLoading reverses both
     * visibilities.
     */
    override fun showLoading() {
        requireView().findViewById<NestedScrollView>(R.id.premiumListContent).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.premium_loader).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        requireView().findViewById<NestedScrollView>(R.id.premiumListContent).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.premium_loader).visibility = View.GONE
    }

    /**
     * Shows only the subscribed layout and card. bindGoPremiumViews sets the same four views the
     * opposite way, so the two methods must stay in step.
     */
    private fun bindIsPremiumViews() {
        requireView().findViewById<View>(R.id.go_premium_layout).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.buy_trial_layout).visibility = View.GONE
        requireView().findViewById<View>(R.id.is_premium_layout).visibility = View.VISIBLE
        requireView().findViewById<CardView>(R.id.is_premium_card).visibility = View.VISIBLE
        // The premium state gets a fixed 90-unit app bar from dpToPx. bindGoPremiumViews shrinks
        // it back to its minimum height.
        requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).layoutParams.height = dpToPx(90)

        // The link itself only initializes isPremiumPresenter; the subscriptions page is opened
        // from renderIsSubscribeGooglePlay.
        requireView().findViewById<TextView>(R.id.unsubscribe_premium_cta).setOnClickListener {
            isPremiumPresenter.initialize(this@PremiumFragment)
        }
    }

    private fun bindGoPremiumViews() {
        requireView().findViewById<View>(R.id.go_premium_layout).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.buy_trial_layout).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.is_premium_layout).visibility = View.GONE
        requireView().findViewById<CardView>(R.id.is_premium_card).visibility = View.GONE
        requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).layoutParams.height = requireView().findViewById<AppBarLayout>(R.id.app_bar_layout).minimumHeight
    }

    private fun setPrice(textView: TextView, price: String) {
        // The formatted per_month string must begin with the price, because both spans are placed
        // by price.length. For a six-character price, characters 0 to 6 get the black sans-serif
        // face, and characters from 6 to the end are drawn at 57 percent size.
        val endPeriod = getString(R.string.per_month, price)
        val spannableString = SpannableString(endPeriod)

        val spanSans = TypefaceSpan("sans-serif-black")
        spannableString.setSpan(spanSans, 0, price.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        val spanPeriod = RelativeSizeSpan(0.57f)
        spannableString.setSpan(spanPeriod, price.length, endPeriod.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        textView.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    private fun initPremiumInfo() {
        // Single entry point for refreshing premium state, used by onResume and by the ViewModel
        // observer.
        premiumPresenter.initialize(this@PremiumFragment)
    }

    override fun getFragmentTag() = TAG

    override fun newNavigation(navigation: Navigation) {}

    private fun subscribeUser() {
        // The wait dialog is shown before the orientation lock and the purchase start; both
        // callbacks dismiss it by the same WaitDialogFragment.TAG.
        createDialogWait(getString(R.string.loading_wait))

        // Lock the orientation while the purchase flow runs, restored afterwards
        orientation = requireActivity().requestedOrientation
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        // A new SubscribePremium is built per tap. Work runs on the io scheduler, and callbacks
        // return to the main thread because they touch the activity, dialogs and the ViewModel.
        SubscribePremium(billingRepository)
                .buildUseCase()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CompletableObserver {

                    override fun onSubscribe(d: Disposable) {
                        // Registering the disposable ties the purchase to this fragment's onStop
                        // and onDestroy.
                        compositeDisposable.add(d)
                    }

                    override fun onComplete() {
                        activity?.requestedOrientation = orientation
                        // Dismissal is guarded by canTransitionFragment, the same check that
                        // guards showing the dialog in createDialogWait.
                        if (canTransitionFragment) {
                            dismissDialog(this@PremiumFragment, WaitDialogFragment.TAG)
                        }
                        // Success does not render directly: the observer registered in
                        // onViewCreated reruns initPremiumInfo when updatePremiumView emits.
                        premiumViewModel.shouldUpdatePremiumView()

                    }

                    override fun onError(e: Throwable) {
                        // Failure handles orientation and the dialog the same way as success, then
                        // shows the purchase error snackbar instead of refreshing.
                        log(TAG, e)
                        activity?.requestedOrientation = orientation
                        if (canTransitionFragment) {
                            dismissDialog(this@PremiumFragment, WaitDialogFragment.TAG)
                        }
                        activity?.let { displaySnackbarMessage(it, getString(R.string.purchaseError)) }
                    }
                })
    }

    private fun createDialogWait(text: String) {
        if (canTransitionFragment) {
            // Added to the child fragment manager under WaitDialogFragment.TAG so that
            // dismissDialog can find it by that tag; when canTransitionFragment is false, no
            // dialog is shown.
            WaitDialogFragment.newInstance(text).show(childFragmentManager, WaitDialogFragment.TAG)
        }
    }

    companion object {
        /**
         * Class simple name, used as the fragment tag and as the log tag.
         */
        val TAG = PremiumFragment::class.java.simpleName

        /**
         * RevealCircleAnimatorHelper.addValues stores values taken from sourceView in the
         * arguments bundle, which Android keeps across fragment recreation.
         */
        fun newInstance(sourceView: View): PremiumFragment {
            val fragment = PremiumFragment()
            val bundle = Bundle()
            RevealCircleAnimatorHelper.addValues(bundle, sourceView)
            fragment.arguments = bundle
            return fragment
        }
    }
}
