/*
 * Shows the quiz results as a grid of question results and opens the detail screen for a tapped
 * item. The presenter is built on first use from the application's quizRepository, wrapped in
 * GetQuestionList. onViewCreated wires the adapter's click listener and a grid layout manager into
 * the RecyclerView, then hands this fragment, the user's toeic id and the quiz id to the
 * presenter's initialize. The ToeicBilanView callbacks (render, error, loading) update the
 * adapter, Snackbars or the loading view, and onStop and onDestroy forward the lifecycle to the
 * presenter.
 */
package com.garrino.toeicworld.ui.fragment.quiz

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.domain.quiz.interactor.GetQuestionList
import com.garrino.toeicworld.model.QuestionResultItemModel
import com.garrino.toeicworld.presenter.ToeicBilanPresenter
import com.garrino.toeicworld.ui.activity.QuestionResultListActivity
import com.garrino.toeicworld.ui.adapter.ToeicBilanAdapter
import com.garrino.toeicworld.ui.fragment.BaseFragment
import com.garrino.toeicworld.view.ToeicBilanView
import com.google.android.material.snackbar.Snackbar

private val KEY_QUIZ_ID = "QUIZ_ID"

private val KEY_QUIZ_NAME = "QUIZ_NAME"

class ToeicResultBilanFragment : BaseFragment(), ToeicBilanView {

    private val quizId             by lazy { requireArguments().getInt(KEY_QUIZ_ID) }
    /**
     * The `!!` throws if the arguments lack a name, so instances should come from newInstance,
     * which always stores both keys.
     */
    private val quizName           by lazy { requireArguments().getString(KEY_QUIZ_NAME)!! }
    /**
     * Lazy, so the repository is only looked up once the fragment is attached and the presenter is
     * first used, in onViewCreated or a click.
     */
    internal val toeicBilanPresenter   by lazy {
        val repository = (requireActivity().application as ToeicApplication).quizRepository
        val interactor = GetQuestionList(repository)

        ToeicBilanPresenter(requireContext(), interactor)
    }
    private val questionListAdapter by lazy { ToeicBilanAdapter() }
    private val onItemClickListener by lazy {
        object : ToeicBilanAdapter.OnItemClickListener {
            override fun onQuestionResultItemClicked(questionResultItemModel: QuestionResultItemModel) {
                // A tap is not handled here: it goes to the presenter, which decides whether to
                // call renderQuestion.
                toeicBilanPresenter.onQuestionResultClicked(questionResultItemModel)
            }
        }
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_toeic_result_bilan, container, false)
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        questionListAdapter.setOnItemClickListener(onItemClickListener)

        // The column count comes from a resource, so it can differ by screen configuration; the
        // lookup passes the same count to the adapter, which decides how many columns each
        // position spans.
        val gridLayoutManager = GridLayoutManager(context, resources.getInteger(R.integer.nb_columns_question_result))
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override
            fun getSpanSize(position: Int): Int {
                return questionListAdapter.getSpanSize(position, resources.getInteger(R.integer.nb_columns_question_result))
            }
        })
        // The layout manager and adapter are attached before initialize, so the list is ready for
        // whatever the presenter renders.
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = questionListAdapter

        val toeicId = (activity?.application as ToeicApplication).userToeicId
        toeicBilanPresenter.initialize(this, toeicId, quizId)
    }

    override
    fun renderBilan(bilan: List<Any?>) {
        // The view interface allows null entries, but the adapter gets a list with them removed.
        questionListAdapter.setDataList(bilan.filterNotNull())
    }

    override
    fun renderQuestion(questionResultItemModel: QuestionResultItemModel) {
        // The detail screen receives the quiz id and name held by this fragment, plus the tapped
        // item's id.
        val bundle = QuestionResultListActivity.buildBundle(quizId, quizName, questionResultItemModel.id)
        val intent = Intent(context, QuestionResultListActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Anchored on the activity's content root; when the fragment is detached (`activity` is null),
     * nothing is shown.
     */
    override fun showError(message: String) {
        activity?.let {
            Snackbar.make(it.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
        }
    }

    override
    fun showErrorInternet() {
        activity?.let {
            Snackbar.make(it.findViewById(android.R.id.content),
                    getString(R.string.no_network_connection), Snackbar.LENGTH_LONG)
                    .show()
        }
    }

    override
    fun showLoading() {
        // The spinner only appears when the list is empty, so a reload does not cover results that
        // are already displayed.
        if (questionListAdapter.itemCount == 0) {
            requireView().findViewById<View>(R.id.loading).visibility = View.VISIBLE
        }
    }

    override
    fun hideLoading() {
        // Hidden unconditionally, whether or not showLoading made it visible.
        requireView().findViewById<View>(R.id.loading).visibility = View.GONE
    }

    override
    fun onStop() {
        super.onStop()
        toeicBilanPresenter.onStop()
    }

    override
    fun onDestroy() {
        super.onDestroy()
        toeicBilanPresenter.onDestroy()
    }

    companion object {
        const val TAG = "ToeicBilanFragment"

        /**
         * Stores the id and name as fragment arguments, where the lazy properties read them back;
         * arguments survive fragment recreation, unlike constructor parameters.
         */
        fun newInstance(quizId: Int, quizName: String): ToeicResultBilanFragment {
            val bundle = Bundle()
            bundle.putInt(KEY_QUIZ_ID, quizId)
            bundle.putString(KEY_QUIZ_NAME, quizName)
            val fragment = ToeicResultBilanFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
