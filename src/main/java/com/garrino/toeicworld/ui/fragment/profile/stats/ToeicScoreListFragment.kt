/*
 * Shows TOEIC scores in a swipeable ViewPager2 whose pages come from ToeicScoreAdapter, and serves
 * as the ToeicScoreListView that ToeicScoreListPresenter drives. The presenter is built on first
 * use from the application's user repository. Each onStart hands it this view and the
 * application's userToeicId, and onStop and onDestroy are forwarded to it. The presenter then
 * calls back into the loading, render and error methods below. Page clicks either open a details
 * fragment for a quiz or move the pager one page.
 */
package com.garrino.toeicworld.ui.fragment.profile.stats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.viewpager2.widget.ViewPager2

import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.domain.user.interactor.GetToeicScore
import com.garrino.toeicworld.model.ToeicScoreModel
import com.garrino.toeicworld.presenter.ToeicScoreListPresenter
import com.garrino.toeicworld.transformers.ZoomOutPageTransformer
import com.garrino.toeicworld.ui.adapter.ToeicScoreAdapter
import com.garrino.toeicworld.ui.fragment.BaseFragment
import com.garrino.toeicworld.utils.displayFragment
import com.garrino.toeicworld.view.ToeicScoreListView
import com.google.android.material.snackbar.Snackbar

class ToeicScoreListFragment : BaseFragment(), ToeicScoreListView {

    /**
     * Lazy so requireActivity is not called before the fragment is attached; the first access
     * happens in onStart.
     */
    private val toeicScoreListPresenter: ToeicScoreListPresenter by lazy {
        ToeicScoreListPresenter(GetToeicScore((requireActivity().application as ToeicApplication).userRepository))
    }

    private val toeicScoreAdapter: ToeicScoreAdapter by lazy {
        ToeicScoreAdapter()
    }

    /**
     * Previous and next look up the pager on every call instead of holding a reference, so they
     * need the fragment's view to exist.
     */
    private val onItemClickListener: ToeicScoreAdapter.OnItemClickListener by lazy { object : ToeicScoreAdapter.OnItemClickListener {

        override fun onDetails(quizId: Int) {
            val toeicScoreDetailsFragment = ToeicScoreDetailsFragment.newInstance(quizId)
            requireActivity().displayFragment(ToeicScoreDetailsFragment.TAG, toeicScoreDetailsFragment)
        }

        override fun onPrevious() {
            val viewPager = requireView().findViewById<ViewPager2>(R.id.toeicScoreList)
            // Moves back one page with a smooth scroll animation; next does the same one page
            // forward.
            viewPager.setCurrentItem(viewPager.currentItem - 1, true)
        }

        override fun onNext() {
            val viewPager = requireView().findViewById<ViewPager2>(R.id.toeicScoreList)
            viewPager.setCurrentItem(viewPager.currentItem + 1, true)
        }
    }
    }

    // LIFE CYCLE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_toeic_score_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ViewPager2>(R.id.toeicScoreList).setPageTransformer(ZoomOutPageTransformer())
        // The listener is given to the adapter before the adapter is attached to the pager.
        toeicScoreAdapter.setOnItemClickListener(onItemClickListener)
        requireView().findViewById<ViewPager2>(R.id.toeicScoreList).adapter = toeicScoreAdapter
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not once, so a return from the details fragment runs initialize
        // again.
        toeicScoreListPresenter.initialize(this, (activity?.application as ToeicApplication).userToeicId)
    }

    override fun onStop() {
        super.onStop()
        toeicScoreListPresenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        toeicScoreListPresenter.onDestroy()
    }

    // VIEW INTERFACE

    override fun renderToeicScoreList(toeicScoreModelList: List<ToeicScoreModel>) {
        // An empty list swaps the pager for the empty view and leaves the adapter's previous data
        // in place.
        if (toeicScoreModelList.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.emptyView).visibility = View.VISIBLE
            requireView().findViewById<ViewPager2>(R.id.toeicScoreList).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.emptyView).visibility = View.GONE
            requireView().findViewById<ViewPager2>(R.id.toeicScoreList).visibility = View.VISIBLE
            this.toeicScoreAdapter.setDataList(toeicScoreModelList)
        }
    }

    override fun showError(message: String) {
        activity?.let {
            // Anchored to the activity's content root; if the fragment is detached, activity is
            // null and no snackbar is shown.
            val snackBar = Snackbar.make(it.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
            snackBar.show()
        }
    }

    override fun showErrorInternet() {
        activity?.let {
            val snackBar = Snackbar.make(it.findViewById(android.R.id.content), getString(R.string.no_network_connection), Snackbar.LENGTH_LONG)
            snackBar.show()
        }
    }

    /**
     * Both the pager and the empty view are hidden here. hideLoading only hides the progress bar,
     * so a later renderToeicScoreList call is what shows one of them again.
     */
    override fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        requireView().findViewById<ViewPager2>(R.id.toeicScoreList).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.emptyView).visibility = View.GONE
    }

    override fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
    }
}
