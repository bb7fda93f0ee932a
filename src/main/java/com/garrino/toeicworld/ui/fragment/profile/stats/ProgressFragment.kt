/*
 * Shows a user's overall, listening and reading progress as animated bars with percentage labels,
 * plus a toggle that shows or hides a detail section. onViewCreated wires the toggle, then hands
 * the presenter this fragment as its ProgressView together with the user's id, and results arrive
 * through renderProgress or the error methods. Each render starts a bar animator and a label
 * animator. The label animators are kept so that onDestroyView can cancel them and release the
 * presenter.
 */
package com.garrino.toeicworld.ui.fragment.profile.stats

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ToeicApplication
import com.garrino.toeicworld.domain.user.interactor.GetProgress
import com.garrino.toeicworld.model.ProgressModel
import com.garrino.toeicworld.presenter.ProgressPresenter
import com.garrino.toeicworld.ui.fragment.BaseFragment
import com.garrino.toeicworld.view.ProgressView
import com.google.android.material.snackbar.Snackbar

class ProgressFragment : BaseFragment(), ProgressView {

    /**
     * Whether the detail section is expanded; each toggle click flips it, and it drives both the
     * section's visibility and the button's image state.
     */
    private var isChecked = false
    /**
     * Holds only the label animators; the bar ObjectAnimators are started but never stored.
     */
    private val valueAnimatorList = ArrayList<ValueAnimator>()

    /**
     * Built lazily on first use, which needs an attached activity because of requireActivity.
     */
    private val progressPresenter by lazy {
        ProgressPresenter(
            GetProgress(
                (requireActivity().application as ToeicApplication).userRepository
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_progress, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageButton>(R.id.buttonExpandCollapse)
            .setOnClickListener {
                isChecked = !isChecked
                requireView().findViewById<LinearLayout>(R.id.content_detail).visibility =
                    if (isChecked) View.VISIBLE else View.GONE

                // A negated attribute in a state set means "not checked", so the button image
                // switches back to its unchecked drawable.
                val state = if (isChecked) {
                    android.R.attr.state_checked
                } else {
                    -android.R.attr.state_checked
                }

                requireView().findViewById<ImageButton>(R.id.buttonExpandCollapse)
                    .setImageState(intArrayOf(state), true)
            }

        progressPresenter.initialize(
            this,
            (activity?.application as ToeicApplication).userToeicId
        )
    }

    override fun renderProgress(progressModel: ProgressModel) {
        // Model values are fractions scaled to percent: 0.456 becomes 45.6, which setProgress then
        // truncates to 45.
        setProgress(
            requireView().findViewById(R.id.progressGlobal),
            requireView().findViewById(R.id.valueProgressGlobal),
            progressModel.overall * 100
        )
        setProgress(
            requireView().findViewById(R.id.progressListening),
            requireView().findViewById(R.id.valueProgressListening),
            progressModel.listening * 100
        )
        setProgress(
            requireView().findViewById(R.id.progressReading),
            requireView().findViewById(R.id.valueProgressReading),
            progressModel.reading * 100
        )
    }

    override fun showError(message: String) {
        activity?.let { activity ->
            Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun showErrorInternet() {
        activity?.let { activity ->
            Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.no_network_connection), Snackbar.LENGTH_LONG).show()
        }
    }

    override fun showLoading() {

    }

    override fun hideLoading() {
    }

    /**
     * Animates the bar and the label from zero to the given percent. For example, 0.5 sets the bar
     * to 1 and counts the label from 0 to 0.5 with the decimal format. A value of 0 falls into the
     * integer branch and stays at 0.
     */
    private fun setProgress(progressBar: ProgressBar, textView: TextView, progress: Float) {

        val animation: ObjectAnimator
        val animator: ValueAnimator

        // Below 1%, the bar still shows a minimal fill and the label keeps decimals
        if(progress > 0 && progress < 1) {
            animation = ObjectAnimator.ofInt(progressBar, "progress", 1)
            animator = ValueAnimator.ofFloat(0F, progress)
            animator.addUpdateListener {
                textView.text =  String.format(getString(R.string.percent_float), animator.animatedValue)
            }
        } else {
            animation = ObjectAnimator.ofInt(progressBar, "progress", progress.toInt())
            animator = ValueAnimator.ofInt(0, progress.toInt())
            animator.addUpdateListener {
                textView.text =  String.format(getString(R.string.percent), animator.animatedValue)
            }
        }


        // Both animators run for 700 ms, but only the bar gets the decelerating curve, so the bar
        // and the label can move at different rates.
        animation.duration = 700
        animation.interpolator = DecelerateInterpolator()

        animator.duration = 700
        animator.start()
        animation.start()

        valueAnimatorList.add(animator)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A progress still loading is dropped with the view; onViewCreated loads it again.
        progressPresenter.onDestroy()

        // Cancelling stops further update callbacks, so the label text is not set after the view
        // is gone.
        valueAnimatorList.forEach { animator ->
            animator.cancel()
        }

        valueAnimatorList.clear()
    }
}
