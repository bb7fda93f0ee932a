/*
 * Asks for a star rating in a non-cancelable dialog and routes the answer. More than three stars
 * opens the app's store page and closes the dialog. A lower rating opens LowRatingDialogFragment
 * as a child dialog. Later closes the dialog without rating. Every exit goes through close(),
 * which dismisses the dialog and, when newInstance got finishActivity = true, also finishes the
 * host activity. The child dialog reports back through onClosed, which reuses close().
 */
package com.garrino.toeicworld.ui.fragment.dialog

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RatingBar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.garrino.toeicworld.R
import com.garrino.toeicworld.data.utils.sendOneSignalRating
import com.garrino.toeicworld.ui.fragment.BaseDialogFragment
import com.garrino.toeicworld.utils.addRatingNbLater
import com.garrino.toeicworld.utils.log
import com.garrino.toeicworld.utils.setRatingDisplay
import kotlin.math.roundToInt

private const val EXTRA_FINISH_ACTIVITY = "FINISH_ACTIVITY"

class RatingDialogFragment : BaseDialogFragment(), LowRatingDialogFragment.LowRatingDialogListener {

  companion object {
    const val TAG = "RatingDialogFragment"

    fun newInstance(finishActivity: Boolean = false): RatingDialogFragment {
      return RatingDialogFragment().apply {
        arguments = Bundle().apply {
          putBoolean(EXTRA_FINISH_ACTIVITY, finishActivity)
        }
      }
    }
  }

  /**
   * This flag is false unless the caller opts in, so by default closing only dismisses the dialog.
   */
  private val finishActivity: Boolean by lazy { arguments!!.getBoolean(EXTRA_FINISH_ACTIVITY) }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_dialog_rating, container)
    dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    isCancelable = false
    return view
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireView().findViewById<RatingBar>(R.id.ratingBar).apply {
      (progressDrawable as LayerDrawable).apply {
        DrawableCompat.setTint(getDrawable(1), ContextCompat.getColor(requireContext(), R.color.yellow_dark))
        DrawableCompat.setTint(getDrawable(2), ContextCompat.getColor(requireContext(), R.color.yellow_standard))
      }
    }

    requireView().findViewById<Button>(R.id.later).setOnClickListener {
      addRatingNbLater(requireContext())
      close()
    }

    requireView().findViewById<Button>(R.id.check).setOnClickListener {
      val ratingBar = requireView().findViewById<RatingBar>(R.id.ratingBar)
      // Only ratings strictly above 3 count as high: 4 stars opens the store, while exactly 3 goes
      // to the low-rating branch.
      if (ratingBar.rating > 3) {
        sendOneSignalRating()
        setRatingDisplay(requireContext())
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("market://details?id=" + requireContext().packageName)
        // Without an app that handles the market scheme, the exception is only logged and the
        // dialog still closes.
        try {
          startActivity(intent)
        } catch (e: ActivityNotFoundException) {
          log(TAG, e)
        }
        close()
      } else if (canTransitionFragment) {
        LowRatingDialogFragment.newInstance(
            getString(R.string.rating_comment_info, ratingBar.rating.roundToInt())
        ).show(childFragmentManager,
            LowRatingDialogFragment.TAG)
      }
    }
  }

  /**
   * Closing the low-rating child also closes this dialog, finishing the activity if requested.
   */
  override fun onClosed() {
    close()
  }

  private fun close() {
    // The activity is finished before dismiss(). The null check skips finishing when the fragment
    // is no longer attached.
    if (finishActivity && activity != null) {
      requireActivity().finish()
    }
    dismiss()
  }

  override fun onStart() {
    super.onStart()
    // Same sizing as the premium dialog: 90% of the display width, limited to max_width, with the
    // height wrapping the content.
    if (dialog!!.window != null) {
      // 90% of the screen width, capped at max_width
      val width = minOf((requireActivity().windowManager.defaultDisplay.let {
        val size = Point()
        it.getSize(size)
        size.x * 0.9
      }).toInt(), resources.getDimensionPixelSize(R.dimen.max_width))
      val lp = (dialog!!.window!!.attributes).apply {
        this.width = width
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
      }
      dialog!!.window!!.attributes = lp
    }
  }

}
