/*
 * Shows the lessons of one category as a list and holds premium-only lessons behind an upgrade
 * dialog. A lazily built presenter loads the lessons for the current user and category, and calls
 * back into this fragment to fill the adapter, toggle the progress bar or show a snackbar. A
 * separate Rx query fetches the user's premium status and passes it to the adapter. Tapping a
 * lesson stores it, then either opens the premium dialog or shows a detail fragment. The
 * navigation argument must be read in onCreate before any load, because every load and every
 * detail tag uses it.
 */
package com.garrino.toeicworld.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.data.engine.AnalyticsEngine
import com.garrino.toeicworld.domain.category.interactor.GetLessonList
import com.garrino.toeicworld.domain.user.interactor.IsPremium
import com.garrino.toeicworld.model.LessonItemModel
import com.garrino.toeicworld.model.Navigation
import com.garrino.toeicworld.model.TagFragment
import com.garrino.toeicworld.presenter.LessonListPresenter
import com.garrino.toeicworld.ui.activity.HomeActivity
import com.garrino.toeicworld.ui.adapter.LessonListAdapter
import com.garrino.toeicworld.ui.fragment.dialog.PremiumAccessDialogFragment
import com.garrino.toeicworld.ui.viewmodel.LessonListReaderViewModel
import com.garrino.toeicworld.utils.dismissDialog
import com.garrino.toeicworld.utils.log
import com.garrino.toeicworld.utils.displayFragment
import com.garrino.toeicworld.view.LessonListView
import com.google.android.material.snackbar.Snackbar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

// Request code of the premium access dialog opened for a locked lesson
private const val DIALOG_PREMIUM_ACCESS_QUIZ = 3

class LessonListFragment : BaseFragment(), TagFragment, LessonListView, PremiumAccessDialogFragment.PremiumAccessListener {

    /**
     * Built on first use from the application's category repository. If the fragment is detached
     * at that moment, the cast of a null application throws.
     */
    private val presenter: LessonListPresenter by lazy {
        val toeicApplication = activity?.application as ToeicApplication
        val categoryRepository = toeicApplication.categoryRepository
        LessonListPresenter(GetLessonList(categoryRepository))
    }

    /**
     * Created with the fragment rather than the view, so the same adapter is attached again when
     * the view is recreated. Row clicks go to onLessonClicked.
     */
    private val adapter = LessonListAdapter( this::onLessonClicked )

    private val lessonListReader: LessonListReaderViewModel by lazy {
        // Scoped to the activity, so other screens in the same activity can share this instance
        // and ask this list to reload.
        ViewModelProviders.of(requireActivity()).get(LessonListReaderViewModel::class.java)
    }

    private lateinit var navigation: Navigation

    private val compositeDisposable : CompositeDisposable = CompositeDisposable()

    /**
     * The last tapped lesson, kept so checkPremiumAccess and openLesson can read it without it
     * being passed in.
     */
    private var lesson : LessonItemModel? = null

    /**
     * Stays false until loadRole's query succeeds. Before that, premium lessons open the dialog
     * even for a premium user.
     */
    private var isUserPremium : Boolean = false

    companion object {

        private const val KEY_CATEGORY_NAME = "CATEGORY_NAME"
        private const val KEY_CATEGORY_PERCENT = "CATEGORY_PERCENT"
        private const val KEY_NAVIGATION = "NAVIGATION"

        const val TAG = "LessonListFragment"

        fun newInstance(navigation: Navigation, categoryTitle: String, categoryPercent: Int): LessonListFragment =
                LessonListFragment()
                        .apply {
                            // The navigation is read back in onCreate, and the category name is
                            // read in onViewCreated.
                            arguments = Bundle().apply {
                                putParcelable(KEY_NAVIGATION, navigation)
                                putString(KEY_CATEGORY_NAME, categoryTitle)
                                putInt(KEY_CATEGORY_PERCENT, categoryPercent)
                            }
                        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was built without a navigation argument, so instances have to
        // come from newInstance.
        navigation = requireArguments().getParcelable<Parcelable>(KEY_NAVIGATION)!! as Navigation
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_lesson_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.lessonListToolbar))
        (activity as AppCompatActivity).supportActionBar?.let {
            it.title = requireArguments().getString(KEY_CATEGORY_NAME)
            it.setDisplayHomeAsUpEnabled(true)
        }

        requireView().findViewById<Toolbar>(R.id.lessonListToolbar).setNavigationOnClickListener { requireActivity().onBackPressed() }

        requireView().findViewById<RecyclerView>(R.id.lessonListRecycler).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.lessonListRecycler).adapter = this.adapter

        // Bound to viewLifecycleOwner, so the observer is removed along with the view.
        lessonListReader.updateLessonList.observe(viewLifecycleOwner, Observer {
            if (it) {
                this.loadLessonList()
                // Resetting the flag stops the same request from reloading again when the view is
                // recreated and starts observing once more.
                lessonListReader.consumeUpdateLessonList()
            }
        })

    }

    override fun onStart() {
        super.onStart()
        // Reloads every time the fragment becomes visible, for example after coming back from a
        // lesson, so the list and premium status stay current.
        this.loadLessonList()
    }

    override fun onStop() {
        presenter.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // Disposes any premium query still running; clear keeps the container usable afterwards.
        compositeDisposable.clear()
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun getFragmentTag(): String = TAG

    override fun renderLessonList(lessonList: List<LessonItemModel>) {
        adapter.submitList(lessonList)
    }

    override fun showError(message: String) {
        // Shown on the activity's content view, and skipped when the fragment is detached.
        activity?.let { Snackbar.make(it.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show() }
    }

    override fun showErrorInternet() {
        activity?.let { Snackbar.make(it.findViewById(android.R.id.content), getString(R.string.no_network_connection), Snackbar.LENGTH_LONG).show() }
    }

    override fun showLoading() {
        requireView().findViewById<ContentLoadingProgressBar>(R.id.lessonListLoading).show()
    }

    override fun hideLoading() {
        requireView().findViewById<ContentLoadingProgressBar>(R.id.lessonListLoading).hide()
    }

    override fun newNavigation(navigation: Navigation) {
    }

    /**
     * The target is ignored. The analytics event is logged even when the transition guard then
     * blocks the dialog from closing.
     */
    override fun onClickPremiumAccess(target: Int) {
        context?.let { AnalyticsEngine.getInstance(it).logEvent(AnalyticsEngine.EVENT_LESSON_GO_PREMIUM) }

        if (canTransitionFragment) {

            dismissDialog(this, PremiumAccessDialogFragment.TAG)

            startActivity(HomeActivity.buildIntentPremium(requireContext()))

        }

    }

    override fun onClickLaterPremiumAccess(target: Int) {
        if (canTransitionFragment) {
            dismissDialog(this, PremiumAccessDialogFragment.TAG)
        }
    }

    private fun loadLessonList(){
        val toeicApplication = activity?.application as ToeicApplication
        val userToeicId = toeicApplication.userToeicId
        // Passes this fragment as the view, together with the current user id and this category's
        // id.
        presenter.initialize(this, userToeicId, navigation.categoryId)
        // The premium query runs on every load, so a purchase made elsewhere shows up the next
        // time the list reloads.
        loadRole()
    }

    private fun loadRole(){
        val billingRepository = (requireActivity().application as ToeicApplication).billingRepository
        val isPremium = IsPremium(billingRepository)
        // The query runs on the io scheduler and its result is delivered on the main thread, where
        // the adapter can be updated. An error is only logged and leaves isUserPremium as it was.
        compositeDisposable.add(isPremium.buildUseCaseSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    this.isUserPremium = it

                    adapter.setPremium(isUserPremium)
                }, Consumer { log(TAG, it) }))
    }

    private fun onLessonClicked(lesson: LessonItemModel){
        this.lesson = lesson
        checkPremiumAccess()
    }

    private fun checkPremiumAccess(){
        // Does nothing if no lesson has been tapped.
        lesson?.let { lsn->
            if (lsn.isPremium && !isUserPremium){
                val title = getString(R.string.dialog_premium_title)
                val content = getString(R.string.dialog_premium_content)
                val action = getString(R.string.become_premium)
                createDialogPremium(title, content, action, DIALOG_PREMIUM_ACCESS_QUIZ)
            }else{
                openLesson()
            }
        }
    }

    private fun openLesson(){
        this.lesson?.let { lsn ->
            // Reuse an existing detail fragment for this navigation when there is one
            val tag = LessonDetailTextFragment.TAG+navigation.toString()
            activity?.let { act ->
                val fragment = act.supportFragmentManager.findFragmentByTag(tag) ?: LessonDetailTextFragment.newInstance( lsn.id )
                activity?.displayFragment(tag, fragment)
            }
        }
    }

    private fun createDialogPremium(title: String, message: String, action: String, target: Int) {
        if (canTransitionFragment) {
            // Shown on childFragmentManager under the dialog's TAG, the same tag the premium
            // callbacks pass to dismissDialog.
            PremiumAccessDialogFragment
                    .newInstance(target, title, message, action)
                    .show(childFragmentManager, PremiumAccessDialogFragment.TAG)
        }
    }

}
