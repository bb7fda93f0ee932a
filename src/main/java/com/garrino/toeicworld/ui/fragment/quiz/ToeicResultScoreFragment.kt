/*
 * Shows the estimated TOEIC score for one finished quiz. newInstance stores the quiz id, and
 * onViewCreated hands this view, the user's TOEIC id and that quiz id to the presenter, which
 * calls back through the ToeicScoreView methods. renderToeicScore turns the listening and reading
 * ratios into score ranges, fills the arc gauges and picks a level card. Loading and error
 * callbacks swap views or show a Snackbar, and onStop and onDestroy are forwarded to the
 * presenter.
 */
package com.garrino.toeicworld.ui.fragment.quiz

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.data.utils.getScoreListening
import com.garrino.toeicworld.data.utils.getScoreReading
import com.garrino.toeicworld.domain.user.interactor.GetToeicScore
import com.garrino.toeicworld.model.ToeicScoreModel
import com.garrino.toeicworld.presenter.ToeicResultScorePresenter
import com.garrino.toeicworld.ui.fragment.BaseFragment
import com.garrino.toeicworld.ui.view.quiz.ArcProgressView
import com.garrino.toeicworld.view.ToeicScoreView
import com.google.android.material.snackbar.Snackbar

class ToeicResultScoreFragment : BaseFragment(), ToeicScoreView {

    /**
     * Each property runs findViewById on every read, and requireView() throws
     * IllegalStateException when no view exists, so these work only while the fragment's view is
     * alive.
     */
    private val toeicScore: TextView get() = requireView().findViewById(R.id.toeicScore)
    private val toeicScoreListening: TextView get() = requireView().findViewById(R.id.toeicScoreListening)
    private val toeicScoreReading: TextView get() = requireView().findViewById(R.id.toeicScoreReading)
    private val resultProgressListening: ArcProgressView get() = requireView().findViewById(R.id.resultProgressListening)
    private val resultProgressReading: ArcProgressView get() = requireView().findViewById(R.id.resultProgressReading)
    private val cardAbilities: View get() = requireView().findViewById(R.id.cardAbilities)
    private val abilitiesTitle: TextView get() = requireView().findViewById(R.id.abilitiesTitle)
    private val abilitiesDesc: TextView get() = requireView().findViewById(R.id.abilitiesDesc)
    private val content: View get() = requireView().findViewById(R.id.content)
    private val loading: View get() = requireView().findViewById(R.id.loading)

    /**
     * Read once on first use; arguments!! needs the bundle that newInstance sets, and getInt gives
     * 0 if the key is missing.
     */
    private val quizId: Int by lazy {
        arguments!!.getInt(KEY_QUIZ_ID)
    }
    /**
     * Created on first access in onViewCreated, when the activity is attached and its application
     * can be cast to reach the user repository.
     */
    private val toeicScorePresenter: ToeicResultScorePresenter by lazy {
        ToeicResultScorePresenter(GetToeicScore((requireActivity().application as ToeicApplication).userRepository))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_toeic_result_score, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toeicScorePresenter.initialize(this, (activity?.application as ToeicApplication).userToeicId, quizId)
    }

    override fun renderToeicScore(toeicScoreModel: ToeicScoreModel) {
        // Each score goes in as a fraction of its maximum; the result is indexed [0] and [1],
        // summed per index for the total range.
        val scoreListening = getScoreListening(toeicScoreModel.scoreListening / toeicScoreModel.scoreListeningMax)
        val scoreReading = getScoreReading(toeicScoreModel.scoreReading / toeicScoreModel.scoreReadingMax)

        toeicScore.text = getString(R.string.score_toeic, scoreListening[0] + scoreReading[0], scoreListening[1] + scoreReading[1])
        toeicScoreListening.text = getString(R.string.score_toeic, scoreListening[0], scoreListening[1])
        toeicScoreReading.text = getString(R.string.score_toeic, scoreReading[0], scoreReading[1])

        val scoreListeningPercentage = toeicScoreModel.scoreListening / toeicScoreModel.scoreListeningMax
        // A positive ratio animates over 750 ms: with one value, ObjectAnimator starts from the
        // current progress and sets "progress" by reflection, so ArcProgressView needs a float
        // progress setter. Zero is set directly.
        if (scoreListeningPercentage > 0) {
            val animator = ObjectAnimator.ofFloat(resultProgressListening, "progress", scoreListeningPercentage)
            animator.duration = 750
            animator.interpolator = LinearInterpolator()
            animator.start()
        } else
            resultProgressListening.setProgress(scoreListeningPercentage)

        val scoreReadingPercentage = toeicScoreModel.scoreReading / toeicScoreModel.scoreReadingMax
        if (scoreReadingPercentage > 0) {
            val animator = ObjectAnimator.ofFloat(resultProgressReading, "progress", scoreReadingPercentage)
            animator.duration = 750
            animator.interpolator = LinearInterpolator()
            animator.start()
        } else
            resultProgressReading.setProgress(scoreReadingPercentage)

        // Level card chosen from the upper bound of the combined score range
        val scoreGlobal = scoreListening[1] + scoreReading[1]

        // Bands are inclusive and tested from highest down; for example, upper bounds 400 + 405 =
        // 805 fall in 785..944 and show the B2 strings, while a total under 120 or over 990 hides
        // the card.
        if (945 <= scoreGlobal && 990 >= scoreGlobal) {
            cardAbilities.visibility = View.VISIBLE
            abilitiesTitle.text = getString(R.string.c1_title)
            abilitiesDesc.text = getString(R.string.c1_desc)
        } else if (785 <= scoreGlobal && 944 >= scoreGlobal) {
            cardAbilities.visibility = View.VISIBLE
            abilitiesTitle.text = getString(R.string.b2_title)
            abilitiesDesc.text = getString(R.string.b2_desc)
        } else if (550 <= scoreGlobal && 784 >= scoreGlobal) {
            cardAbilities.visibility = View.VISIBLE
            abilitiesTitle.text = getString(R.string.b1_title)
            abilitiesDesc.text = getString(R.string.b1_desc)
        } else if (225 <= scoreGlobal && 549 >= scoreGlobal) {
            cardAbilities.visibility = View.VISIBLE
            abilitiesTitle.text = getString(R.string.a2_title)
            abilitiesDesc.text = getString(R.string.a2_desc)
        } else if (120 <= scoreGlobal && 224 >= scoreGlobal) {
            cardAbilities.visibility = View.VISIBLE
            abilitiesTitle.text = getString(R.string.a1_title)
            abilitiesDesc.text = getString(R.string.a1_desc)
        } else cardAbilities.visibility = View.GONE
    }

    override fun showError(message: String) {
        // Skipped while detached; the Snackbar anchors to the activity's root content, so it shows
        // even while this fragment's content is hidden.
        activity?.run {
            Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun showErrorInternet() {
        activity?.run {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.no_network_connection), Snackbar.LENGTH_LONG).show()
        }
    }

    override fun showLoading() {
        // Content stays hidden until hideLoading runs, so rendered scores are not visible before
        // then.
        content.visibility = View.GONE
        loading.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loading.visibility = View.GONE
        content.visibility = View.VISIBLE
    }

    override fun onStop() {
        super.onStop()
        // Reading the lazy presenter here creates it if onViewCreated never ran.
        toeicScorePresenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        toeicScorePresenter.onDestroy()
    }

    companion object {
        const val TAG = "ToeicScoreFragment"
        fun newInstance(quizId: Int) = ToeicResultScoreFragment().apply {
            arguments = Bundle().apply {
                // The only place this key is written; quizId reads it back.
                putInt(KEY_QUIZ_ID, quizId)
            }
        }
    }

}

private const val KEY_QUIZ_ID = "QUIZ_ID"
