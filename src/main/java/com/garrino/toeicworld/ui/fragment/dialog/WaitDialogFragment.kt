/*
 * Shows a progress dialog with a message that the user cannot dismiss. newInstance puts the
 * message in the arguments, and a lazy property reads it back once the view is set up.
 * onCreateView removes the title bar and background, onViewCreated tints the spinner and sets the
 * text, and onStart sizes the window with the same rule as ToeicExitDialogFragment.
 */
package com.garrino.toeicworld.ui.fragment.dialog

import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ui.fragment.BaseDialogFragment

/**
 * As a private top-level constant, this key is visible only in this file, so it does not clash
 * with the constant of the same name in ToeicExitDialogFragment.
 */
private const val KEY_STRING_DESC = "KEY_STRING_DESC"

class WaitDialogFragment : BaseDialogFragment() {
    companion object {
        const val TAG = "WaitDialogFragment"
        fun newInstance(message: String): WaitDialogFragment {
            return WaitDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_STRING_DESC, message)
                }
            }
        }
    }

    private val message: String by lazy { requireArguments().getString(KEY_STRING_DESC)!! }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dialog_wait, container)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Neither back presses nor outside taps close the dialog, so the code that shows it must
        // also dismiss it.
        isCancelable = false
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The SRC_IN mode paints the spinner in colorPrimary while keeping the shape and
        // transparency of the drawable.
        requireView().findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
        requireView().findViewById<TextView>(R.id.textDialog).text = message
    }

    override fun onStart() {
        super.onStart()
        if (dialog!!.window != null) {
            val manager = requireActivity().windowManager
            val display = manager.defaultDisplay
            val point = Point()
            display.getSize(point)

            // 90% of the screen width, capped at max_width
            val params: WindowManager.LayoutParams = dialog!!.window!!.attributes
            val maxWidth = resources.getDimensionPixelSize(R.dimen.max_width)
            // On a 720 px wide screen the width is 648 (0.9 × 720), unless max_width is smaller,
            // in which case max_width is used.
            params.width =
                    if (point.x * 0.9 < maxWidth) (point.x * 0.9).toInt() else maxWidth
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog!!.window!!.attributes = params
        }
    }

}
