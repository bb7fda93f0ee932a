/*
 * Shows chapters and their parts in a grid and opens a quiz list for the part the user taps.
 * onStart hands this fragment, as the view, to the presenter together with the user and TOEIC ids.
 * The presenter then calls back showLoading, hideLoading, renderChapterWithPartList and the error
 * methods. A tap goes from the adapter listener to the presenter's onPartClicked and comes back
 * through renderPart, which logs the event and pushes the quiz list. The scroll position is saved
 * in onSaveInstanceState, read in onCreate, applied once on the first render, and then reset.
 */
package com.garrino.toeicworld.ui.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.data.engine.AnalyticsEngine
import com.garrino.toeicworld.data.utils.TOEIC_ID
import com.garrino.toeicworld.domain.category.interactor.GetChapterWithPartList
import com.garrino.toeicworld.model.Navigation
import com.garrino.toeicworld.model.PartItemModel
import com.garrino.toeicworld.model.TagFragment
import com.garrino.toeicworld.presenter.ChapterWithPartListPresenter
import com.garrino.toeicworld.ui.adapter.ChapterWithPartListAdapter
import com.garrino.toeicworld.utils.RevealCircleAnimatorHelper
import com.garrino.toeicworld.utils.displayFragment
import com.garrino.toeicworld.view.ChapterWithPartListView
import com.google.android.material.snackbar.Snackbar

private const val STATE_CURRENT_POSITION = "CURRENT_POSITION"

private const val TAG = "QuizCategoriesFragment"

class QuizCategoriesFragment : BaseFragment(),
        TagFragment,
        ChapterWithPartListView {

    /* Attributes
    -------------------------------------------------------------------------------- */

    private var scrollPosition = RecyclerView.NO_POSITION

    /**
     * Built lazily on first use, after attach, when the activity exists. It requires the
     * application to be ToeicApplication. One presenter serves the fragment's whole life across
     * every stop/start cycle.
     */
    private val chapterWithPartListPresenter: ChapterWithPartListPresenter by lazy {
        val categoryRepository = (activity?.application as ToeicApplication).categoryRepository
        val getChapterWithPartList = GetChapterWithPartList(categoryRepository)
        ChapterWithPartListPresenter(getChapterWithPartList)
    }
    /**
     * The adapter belongs to the fragment, not to the view, so its data survives view recreation.
     * As a result itemCount can be nonzero when the view comes back from the back stack.
     */
    private val chapterWithPartListAdapter: ChapterWithPartListAdapter by lazy { ChapterWithPartListAdapter() }

    /**
     * The listener only forwards the tap. The presenter decides what happens and answers through
     * renderPart.
     */
    private val onItemClickListener: ChapterWithPartListAdapter.OnItemClickListener by lazy {
        object : ChapterWithPartListAdapter.OnItemClickListener {
            override fun onPartItemClicked(partItemModel: PartItemModel) {
                chapterWithPartListPresenter.onPartClicked(partItemModel)
            }
        }
    }

    /* TagFragment
     -------------------------------------------------------------------------------- */

    override fun getFragmentTag(): String = TAG

    override fun newNavigation(navigation: Navigation) {
        // Do nothing
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This fragment has no onHiddenChanged override, so the status bar color is set only here.
        updateColorStatusBar()
    }

    private fun updateColorStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null) {
            val window = requireActivity().window
            window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
        }
    }

    /* Fragment lifecycle
     -------------------------------------------------------------------------------- */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only restored state carries a position. A fresh start keeps NO_POSITION, so the first
        // render does not scroll.
        if (savedInstanceState != null)
            scrollPosition = savedInstanceState.getInt(STATE_CURRENT_POSITION)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_categories, container, false)

        val helper = RevealCircleAnimatorHelper.create(this)
        helper.start(view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        chapterWithPartListAdapter.setOnItemClickListener(onItemClickListener)

        // The column count comes from resources, so it can vary with configuration. The span
        // lookup asks the adapter how many of those columns each item takes.
        val layoutManager = GridLayoutManager(context, resources.getInteger(R.integer.nb_columns_part))
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return chapterWithPartListAdapter.getSpanSize(position,
                        resources.getInteger(R.integer.nb_columns_part))
            }
        }
        // The layout manager is set before the adapter, so items are laid out with the span lookup
        // from the first pass.
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = chapterWithPartListAdapter
    }

    override fun renderChapterWithPartList(chapterWithPartList: List<Any>) {
        // Example: a restored position 7 scrolls to item 7 once. The position is then reset to
        // NO_POSITION, so data sent again on a later onStart does not jump back to 7.
        chapterWithPartListAdapter.setDataList(chapterWithPartList)
        if (scrollPosition != RecyclerView.NO_POSITION) {
            // The layout manager was set in onViewCreated, so it is non-null whenever the view
            // exists. requireView throws if this runs with no view.
            requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager!!.scrollToPosition(scrollPosition)
            scrollPosition = RecyclerView.NO_POSITION
        }
    }

    /* ChapterWithPartListView
     -------------------------------------------------------------------------------- */

    override fun renderPart(part: PartItemModel) {
        // The part name is logged before the navigation step, even when the quiz list is already
        // open.
        AnalyticsEngine.getInstance(requireContext()).logEvent(
                AnalyticsEngine.EVENT_REVISION_PART,
                part.name)

        activity?.let {
            // If a QuizListFragment with this tag already exists, no second one is added, for
            // example on a double tap.
            if (it.supportFragmentManager.findFragmentByTag(QuizListFragment.TAG) == null) {
                // The Navigation carries the revision tab id and uses the part id as the category
                // id. The part name is passed separately.
                val fragment = QuizListFragment.newInstance(
                        Navigation.NavigationBuilder()
                                .setTabId(R.id.action_revision)
                                .setCategoryId(part.id)
                                .build(),
                        part.name)
                it.displayFragment(QuizListFragment.TAG, fragment)
            }
        }
    }

    override fun showError(message: String) {
        activity?.let {
            // The Snackbar is anchored to the activity's content root, so it does not depend on
            // this fragment's view. Nothing is shown while the fragment is detached.
            Snackbar.make(it.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun showErrorInternet() {
        activity?.let {
            val message = getString(R.string.no_network_connection)
            Snackbar.make(it.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun showLoading() {
        // The spinner is shown only over an empty list. A reload with rows already on screen
        // leaves them visible.
        if (chapterWithPartListAdapter.itemCount == 0) {
            requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        context?.let { context ->
            val analyticsEngine = AnalyticsEngine.getInstance(context)
            analyticsEngine.logScreen(AnalyticsEngine.SCREEN_REVISION_TAB_QUIZ)
        }
    }

    override fun onStart() {
        super.onStart()
        // The presenter is initialized again on each start and paired with onStop, so callbacks
        // reach the view only between the two.
        chapterWithPartListPresenter.initialize(this,
                (activity?.application as ToeicApplication).userToeicId,
                TOEIC_ID)
    }

    override fun onStop() {
        super.onStop()
        chapterWithPartListPresenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release happens in onDestroy, not onStop, because the lazy presenter is kept across
        // stop/start cycles.
        chapterWithPartListPresenter.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The cast is to a nullable GridLayoutManager, so a missing view gives null instead of
        // throwing.
        val layoutManager = view?.findViewById<RecyclerView>(R.id.recycler)?.layoutManager as GridLayoutManager?
        // This returns NO_POSITION when no item is fully visible. After restore,
        // renderChapterWithPartList then skips the scroll. With no view (on the back stack), the
        // position to restore is kept.
        outState.putInt(STATE_CURRENT_POSITION, layoutManager?.findFirstCompletelyVisibleItemPosition() ?: scrollPosition)
        super.onSaveInstanceState(outState)
    }

    companion object {

        fun newInstance() = QuizCategoriesFragment()
    }
}
