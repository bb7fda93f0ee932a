/*
 * Shows the lesson topics in a two-column grid and opens a lesson list when a topic is tapped. The
 * fragment reads a Navigation from its arguments and builds a presenter over the application's
 * category repository. It asks the presenter for topics on every start, and again whenever an
 * activity-scoped view model raises its update flag. Results come back through the LessonTopicView
 * methods, which fill the adapter, toggle the progress bar or show a Snackbar. The presenter is
 * stopped with the fragment and released in onDestroy.
 */
package com.garrino.toeicworld.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.data.engine.AnalyticsEngine
import com.garrino.toeicworld.data.utils.LESSON_ID
import com.garrino.toeicworld.domain.category.interactor.GetLessonTopicList
import com.garrino.toeicworld.model.Navigation
import com.garrino.toeicworld.model.TagFragment
import com.garrino.toeicworld.model.TopicLessonItemModel
import com.garrino.toeicworld.presenter.LessonTopicPresenter
import com.garrino.toeicworld.ui.adapter.LessonCategoryAdapter
import com.garrino.toeicworld.ui.viewmodel.LessonTopicListReaderViewModel
import com.garrino.toeicworld.utils.displayFragment
import com.garrino.toeicworld.view.LessonTopicView
import com.google.android.material.snackbar.Snackbar

private const val KEY_NAVIGATION = "KEY_NAVIGATION"
private const val TAG = "LessonTopicFragment"

class LessonTopicFragment : BaseFragment(), TagFragment, LessonTopicView {

    companion object {
        fun newInstance() : LessonTopicFragment {
            return newInstance(Navigation.NavigationBuilder().setTabId(R.id.action_revision).build())
        }

        fun newInstance(navigation: Navigation) : LessonTopicFragment {
            val args = Bundle()
            args.putParcelable(KEY_NAVIGATION, navigation)
            val fragment = LessonTopicFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var navigation: Navigation
    /**
     * Built on first use because it reads the application through activity, so it can only be
     * created once the fragment is attached.
     */
    private val presenter: LessonTopicPresenter by lazy {
        LessonTopicPresenter(
            GetLessonTopicList(
                (activity?.application as ToeicApplication).categoryRepository
            )
        )
    }
    private val adapter = LessonCategoryAdapter {
        onTopicClicked(it)
    }

    private val lessonTopicReader: LessonTopicListReaderViewModel by lazy {
        // Scoped to the activity rather than the fragment, so other screens in the same activity
        // share this instance and can set the update flag this fragment observes.
        ViewModelProviders.of(requireActivity())[LessonTopicListReaderViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every instance must be created through newInstance, because a missing navigation
        // argument makes this line throw.
        navigation = arguments?.getParcelable<Navigation>(KEY_NAVIGATION)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lesson_topic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.lessonTopicRecycler).layoutManager = GridLayoutManager(requireContext(), 2)
        requireView().findViewById<RecyclerView>(R.id.lessonTopicRecycler).adapter = adapter

        // The topics reload only while the flag is true, and consuming it afterwards stops the
        // same request from loading again, for example when the view is recreated and the observer
        // is attached anew.
        lessonTopicReader.updateLessonTopicList.observe(viewLifecycleOwner, Observer {
            if (it) {
                loadTopicList()
                lessonTopicReader.consumeUpdateLessonTopicList()
            }
        })
    }

    override fun onResume() {
        super.onResume()

        context?.let {
            AnalyticsEngine.getInstance(it).logScreen(AnalyticsEngine.SCREEN_REVISION_TAB_LESSON)
        }
    }

    override fun onStart() {
        super.onStart()
        // Starting the fragment loads the topics each time; onStop balances this by calling
        // presenter.onStop.
        loadTopicList()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.onDestroy()
    }

    override fun renderTopicList(topicList: List<TopicLessonItemModel>) {
        adapter.submitList(topicList)
    }

    override fun showError(message: String) {
        activity?.let {
            Snackbar.make(it.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun showErrorInternet() {
        activity?.let {
            Snackbar.make(it.findViewById(android.R.id.content), getString(R.string.no_network_connection), Snackbar.LENGTH_LONG).show()
        }
    }

    override fun showLoading() {
        requireView().findViewById<ContentLoadingProgressBar>(R.id.lessonTopicLoading).show()
    }

    override fun hideLoading() {
        requireView().findViewById<ContentLoadingProgressBar>(R.id.lessonTopicLoading).hide()
    }

    private fun onTopicClicked(topic: TopicLessonItemModel) {
        // A navigation that already carries a category opens that category, labelled with the
        // tapped topic. Navigation is then reset to the tab id alone, so the next tap takes the
        // else branch.
        if (navigation.categoryId > 0) {
            displayLessonListFragment(navigation, topic.name, topic.progress)
            navigation = Navigation.NavigationBuilder().setTabId(navigation.tabId).build()
        } else {
            // The tapped topic's id becomes the category. For example, on a tab with categoryId 0,
            // tapping topic 5 opens a list for tab and category 5.
            val newNavigation = Navigation.NavigationBuilder()
                .setTabId(navigation.tabId)
                .setCategoryId(topic.id)
                .build()
            displayLessonListFragment(newNavigation, topic.name, topic.progress)
        }
    }

    private fun displayLessonListFragment(navigation: Navigation, categoryName: String, categoryPercent: Int) {
        // The tag includes the navigation's string form. A second tap with an equal navigation
        // finds the fragment already in the manager and reuses it, so the name and percent passed
        // here are not applied to it.
        val fragmentTag = LessonListFragment.TAG + navigation.toString()

        activity?.let {
            val fragment = it.supportFragmentManager.findFragmentByTag(fragmentTag) ?: LessonListFragment.newInstance(navigation, categoryName, categoryPercent)
            it.displayFragment(fragmentTag, fragment)
        }
    }

    private fun loadTopicList() {
        // Topics are requested for the current user's id together with the LESSON_ID constant.
        presenter.initialize(this, (activity?.application as ToeicApplication).userToeicId, LESSON_ID)
    }

    override fun newNavigation(navigation: Navigation) { }

    override fun getFragmentTag(): String = TAG
}
