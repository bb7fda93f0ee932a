/*
 * Shows the score breakdown of one TOEIC quiz for the current user. At each onStart it gives the
 * presenter itself, the user id held by the application and the quiz id from its arguments. The
 * presenter then calls back showLoading, hideLoading, the error methods or
 * renderToeicScoreDetails. Rendering fills a radar chart with seven part percentages and picks an
 * abilities card from the combined listening and reading values. The presenter's onStop and
 * onDestroy follow the fragment's own lifecycle, and the fragment must be built with newInstance
 * so the quiz id argument exists.
 */
package com.garrino.toeicworld.ui.fragment.profile.stats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.data.utils.getScoreListening
import com.garrino.toeicworld.data.utils.getScoreReading
import com.garrino.toeicworld.domain.user.interactor.GetToeicScoreDetails
import com.garrino.toeicworld.model.ToeicScoreDetailsModel
import com.garrino.toeicworld.presenter.ToeicScoreDetailsPresenter
import com.garrino.toeicworld.ui.fragment.BaseFragment
import com.garrino.toeicworld.ui.view.ChartToeicView
import com.garrino.toeicworld.ui.view.RadarView
import com.garrino.toeicworld.view.ToeicScoreDetailsView
import com.google.android.material.snackbar.Snackbar

/**
 * Key shared by newInstance, which writes it, and quizId, which reads it.
 */
private const val KEY_QUIZ_ID = "QUIZ_ID"

/**
 * Fragment control to display details for the score of a Toeic test for a user.
 */
class ToeicScoreDetailsFragment : BaseFragment(), ToeicScoreDetailsView {

    /**
     * Built on first use, which is in onStart, so an activity is attached by then; the application
     * must be a ToeicApplication or the cast throws.
     */
    private val toeicScoreDetailsPresenter: ToeicScoreDetailsPresenter by lazy {
        ToeicScoreDetailsPresenter(GetToeicScoreDetails((requireActivity().application as ToeicApplication).userRepository))
    }

    /**
     * Throws if the fragment has no arguments, as happens when it is not made through newInstance;
     * arguments without the key give 0.
     */
    private val quizId: Int by lazy { arguments!!.getInt(KEY_QUIZ_ID) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_toeic_score_details, container, false)
    }

    /**
     * The host activity must be an AppCompatActivity, since the toolbar from the layout becomes
     * its support action bar.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        (activity as AppCompatActivity).supportActionBar?.apply {
            title = getString(R.string.score_details_title)
            setDisplayHomeAsUpEnabled(true)
        }

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    /**
     * Each part name must hold at least one ':' or index 1 below throws; "Part 1:Photos" gives
     * "Part 1" and "Photos", and text after a second colon is dropped.
     */
    override fun renderToeicScoreDetails(toeicScoreModel: ToeicScoreDetailsModel) {
        val values = ArrayList<RadarView.Data>()

        val namePart1 = toeicScoreModel.namePart1.split(":")
        val namePart2 = toeicScoreModel.namePart2.split(":")
        val namePart3 = toeicScoreModel.namePart3.split(":")
        val namePart4 = toeicScoreModel.namePart4.split(":")
        val namePart5 = toeicScoreModel.namePart5.split(":")
        val namePart6 = toeicScoreModel.namePart6.split(":")
        val namePart7 = toeicScoreModel.namePart7.split(":")

        // The order here must match the order of the properties set below, because the i-th value
        // is drawn on the i-th axis.
        val valueToeic = arrayListOf(toeicScoreModel.percentScorePart1,
                                    toeicScoreModel.percentScorePart2,
                                    toeicScoreModel.percentScorePart3,
                                    toeicScoreModel.percentScorePart4,
                                    toeicScoreModel.percentScorePart5,
                                    toeicScoreModel.percentScorePart6,
                                    toeicScoreModel.percentScorePart7)

        // The chart gets a single data series, made from all seven percentages.
        values.add(RadarView.Data(getString(R.string.toeic_legend), ContextCompat.getColor(requireContext(), R.color.radar_chart_region), valueToeic))

        requireView().findViewById<ChartToeicView>(R.id.chartToeic).apply {
            setProperty(arrayListOf(RadarView.Property(namePart1[0], namePart1[1]),
                    RadarView.Property(namePart2[0], namePart2[1]),
                    RadarView.Property(namePart3[0], namePart3[1]),
                    RadarView.Property(namePart4[0], namePart4[1]),
                    RadarView.Property(namePart5[0], namePart5[1]),
                    RadarView.Property(namePart6[0], namePart6[1]),
                    RadarView.Property(namePart7[0], namePart7[1])))
        }
        // The data is set after the axes; the chart becomes visible again only here, since
        // showLoading hides it and hideLoading does not bring it back.
        requireView().findViewById<ChartToeicView>(R.id.chartToeic).setData(values)
        requireView().findViewById<ChartToeicView>(R.id.chartToeic).visibility = View.VISIBLE

        // Set Abilities from Toeic Level

         val scoreListening = getScoreListening(toeicScoreModel.scoreListening)
         // Only element 1 of each returned array is used, and the two are summed into one level.
         val scoreReading = getScoreReading(toeicScoreModel.scoreReading)

         // For example, 400 and 390 give 790, which falls in 785..944 and selects the B2 texts.
         val level = scoreListening[1] + scoreReading[1]

        // The ranges do not overlap, so their order does not matter; a level below 120 or above
        // 990 hides the card.
        when (level) {
            in 785..944 -> {
                requireView().findViewById<CardView>(R.id.cardAbilities).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.abilitiesTitle).text = getString(R.string.b2_title)
                requireView().findViewById<TextView>(R.id.abilitiesDesc).text = getString(R.string.b2_desc)
            }

            in 945..990 -> {
                requireView().findViewById<CardView>(R.id.cardAbilities).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.abilitiesTitle).text = getString(R.string.c1_title)
                requireView().findViewById<TextView>(R.id.abilitiesDesc).text = getString(R.string.c1_desc)
            }

            in 550..784 -> {
                requireView().findViewById<CardView>(R.id.cardAbilities).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.abilitiesTitle).text = getString(R.string.b1_title)
                requireView().findViewById<TextView>(R.id.abilitiesDesc).text = getString(R.string.b1_desc)
            }

            in 225..549 -> {
                requireView().findViewById<CardView>(R.id.cardAbilities).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.abilitiesTitle).text = getString(R.string.a2_title)
                requireView().findViewById<TextView>(R.id.abilitiesDesc).text = getString(R.string.a2_desc)
            }

            in 120..224 -> {
                requireView().findViewById<CardView>(R.id.cardAbilities).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.abilitiesTitle).text = getString(R.string.a1_title)
                requireView().findViewById<TextView>(R.id.abilitiesDesc).text = getString(R.string.a1_desc)
            }

            else -> requireView().findViewById<CardView>(R.id.cardAbilities).visibility = View.GONE
        }

    }

    /**
     * Nothing is shown when the fragment is detached and activity is null.
     */
    override fun showError(message: String) {
        activity?.let {
            Snackbar.make(it.findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show()
        }
    }

    override fun showErrorInternet() {
        activity?.let {
            Snackbar.make(it.findViewById(android.R.id.content), getString(R.string.no_network_connection), Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * The chart is hidden while loading so that stale data is not shown.
     */
    override fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        requireView().findViewById<ChartToeicView>(R.id.chartToeic).visibility = View.GONE
    }

    override fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
    }


    /**
     * This runs on every start, so coming back to the fragment loads the details again.
     */
    override fun onStart() {
        super.onStart()
        toeicScoreDetailsPresenter.initialize(this, (activity?.application as ToeicApplication).userToeicId,
                quizId)
    }

    override fun onStop() {
        super.onStop()
        // Paired with initialize in onStart, so the presenter stops its work whenever the fragment
        // is no longer visible.
        toeicScoreDetailsPresenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Final release of the presenter, which lives as long as the fragment instance.
        toeicScoreDetailsPresenter.onDestroy()
    }


    companion object {

        const val TAG = "ToeicScoreDetailsFragment"

        /**
         * Passing the quiz id as an argument lets it survive the fragment being recreated, because
         * the lazy quizId reads it back from the bundle.
         */
        fun newInstance(quizId: Int): ToeicScoreDetailsFragment {
            val bundle = Bundle()
            bundle.putInt(KEY_QUIZ_ID, quizId)
            val fragment = ToeicScoreDetailsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
