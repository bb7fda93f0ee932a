/*
 * Shows the results screen shown at the end of a quiz: a toolbar titled with the quiz name and a
 * back arrow, above a tabbed ViewPager. The pager's pages come from QuestionResultPagerAdapter,
 * built from the quiz id and name that newInstance stores in the arguments. The TabLayout is
 * linked to the pager only after the adapter is set.
 */
package com.garrino.toeicworld.ui.fragment.quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.garrino.toeicworld.R
import com.garrino.toeicworld.ui.adapter.QuestionResultPagerAdapter
import com.garrino.toeicworld.ui.fragment.BaseFragment
import com.garrino.toeicworld.ui.view.ViewPagerFixed
import com.google.android.material.tabs.TabLayout

private val KEY_QUIZ_ID = "QUIZ_ID"

private val KEY_QUIZ_NAME = "QUIZ_NAME"

class ToeicResultFragment : BaseFragment() {

    private val quizId                  by lazy { requireArguments().getInt(KEY_QUIZ_ID) }
    private val quizName                by lazy { requireArguments().getString(KEY_QUIZ_NAME)!! }
    /**
     * Uses childFragmentManager so the page fragments are nested in this fragment and follow its
     * lifecycle.
     */
    private val questionResultPagerAdapter  by lazy { QuestionResultPagerAdapter(childFragmentManager, requireContext(), quizId, quizName) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_toeic_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        // The toolbar is made the support action bar first and configured afterwards; the title
        // fills the toeic_end string with the quiz name, and the arrow triggers the activity's
        // back handling.
        requireView().findViewById<Toolbar>(R.id.toolbar)?.apply {
            setNavigationIcon(R.drawable.ic_arrow)
            title = getString(R.string.toeic_end, quizName)
            setNavigationOnClickListener { requireActivity().onBackPressed() }
        }

        requireView().findViewById<ViewPagerFixed>(R.id.viewpager).adapter = questionResultPagerAdapter
        // setupWithViewPager creates one tab per adapter page from its page titles, so it must run
        // after the adapter is assigned.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById<ViewPagerFixed>(R.id.viewpager))
    }

    companion object {
        const val TAG = "ToeicResultFragment"

        fun newInstance(quizId: Int, quizName: String): ToeicResultFragment {
            val bundle = Bundle()
            bundle.putInt(KEY_QUIZ_ID, quizId)
            bundle.putString(KEY_QUIZ_NAME, quizName)
            val fragment = ToeicResultFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
