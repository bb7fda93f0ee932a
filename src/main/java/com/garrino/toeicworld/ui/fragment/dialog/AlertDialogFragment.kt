/*
 * Shows a message dialog with an optional title and an optional second button, built from
 * arguments that newInstance writes and the lazy properties read back. Clicking either button
 * sends the target code with RESULT_POSITIVE or RESULT_NEGATIVE to a parent fragment when there is
 * one, otherwise to the host activity if it implements AlertListener. onStart then resizes the
 * dialog window, so its width depends on the screen rather than on the layout alone.
 */
package com.garrino.toeicworld.ui.fragment.dialog

import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ui.fragment.BaseDialogFragment

/**
 * Argument keys shared by newInstance, which writes them, and the lazy properties, which read
 * them.
 */
private const val KEY_STRING_TITLE = "KEY_STRING_TITLE"
private const val KEY_STRING_DESC = "KEY_STRING_DESC"
private const val KEY_BUTTON_POSITIVE = "BUTTON_POSITIVE"
private const val KEY_BUTTON_NEGATIVE = "BUTTON_NEGATIVE"
private const val KEY_TARGET = "TARGET"

class AlertDialogFragment : BaseDialogFragment() {

    /**
     * requireArguments throws if no arguments were set, so instances are meant to come from
     * newInstance; message and the positive text use !! and throw on first access when absent,
     * while title and the negative text may be null.
     */
    private val target : Int by lazy { requireArguments().getInt(KEY_TARGET) }
    private val title : String? by lazy { requireArguments().getString(KEY_STRING_TITLE) }
    private val message : String by lazy { requireArguments().getString(KEY_STRING_DESC)!! }
    private val textButtonPositive: String by lazy { requireArguments().getString(KEY_BUTTON_POSITIVE)!! }
    private val textButtonNegative : String? by lazy { requireArguments().getString(KEY_BUTTON_NEGATIVE) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_dialog_alert, container)
        // requestWindowFeature only works before the dialog's content is set, which is why it runs
        // while the view is being created; the transparent background lets the layout draw its own
        // frame.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no negative text, the negative button gets neither text nor a click listener and
        // keeps whatever the layout gives it.
        if (textButtonNegative != null) {
            requireView().findViewById<Button>(R.id.negativeButton).text = textButtonNegative
            requireView().findViewById<Button>(R.id.negativeButton).setOnClickListener { onActivityResult(target, RESULT_NEGATIVE) }
        }
        requireView().findViewById<Button>(R.id.positiveButton).text = textButtonPositive
        requireView().findViewById<Button>(R.id.positiveButton).setOnClickListener { onActivityResult(target, RESULT_POSITIVE) }

        // The title view is made visible only here, so a dialog without a title keeps the layout's
        // default visibility for it.
        title?.let {
            requireView().findViewById<TextView>(R.id.titleDialog).text = it
            requireView().findViewById<TextView>(R.id.titleDialog).visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.textDialog).text = message
    }

    private fun onActivityResult(targetCode: Int, responseCode: Int) {
        // A parent fragment takes precedence and is cast to AlertListener without a check, so it
        // is expected to implement it; an activity is only called after an is-check.
        if (parentFragment != null) {
            (parentFragment as AlertListener).onClickAlert(targetCode, responseCode)
        } else if (activity != null) {
            if (activity is AlertListener) {
                (activity as AlertListener).onClickAlert(targetCode, responseCode)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        //size the dialog to 90% of the screen width, capped at max_width
        if (dialog!!.window != null) {
            val display = requireActivity().windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            val layoutParams = dialog!!.window!!.attributes
            val maxWidth = resources.getDimensionPixelSize(R.dimen.max_width)
            // Example: a 1080 px wide screen gives 972; if max_width resolves to 900 px, the
            // narrower 900 is used.
            val width: Int = (size.x * 0.90).toInt()
            layoutParams.width = if (width < maxWidth) width else maxWidth
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog!!.window!!.attributes = layoutParams
        }
    }

    interface AlertListener {
        fun onClickAlert(target: Int, result: Int)
    }

    companion object {
        const val TAG = "AlertDialogFragment"
        /**
         * Values passed as the result argument of onClickAlert, so a listener can tell which
         * button was pressed.
         */
        const val RESULT_POSITIVE = 1
        const val RESULT_NEGATIVE = 2
        /**
         * Title and negative text may be null; a null negative text leaves the negative button
         * unwired.
         */
        fun newInstance(target: Int, title: String?, message: String, textButtonPositive: String, textButtonNegative: String?): AlertDialogFragment {
            val args = Bundle().apply {
                putInt(KEY_TARGET, target)
                putString(KEY_STRING_TITLE, title)
                putString(KEY_STRING_DESC, message)
                putString(KEY_BUTTON_POSITIVE, textButtonPositive)
                putString(KEY_BUTTON_NEGATIVE, textButtonNegative)
            }

            return AlertDialogFragment().apply {
                arguments = args
            }
        }

        /**
         * Single-button variant with no title.
         */
        fun newInstance(target: Int, message: String, textButtonPositive: String): AlertDialogFragment {
            return newInstance(target, null, message, textButtonPositive, null)
        }

        /**
         * Two-button variant with no title.
         */
        fun newInstance(target: Int, message: String, textButtonPositive: String, textButtonNegative: String): AlertDialogFragment {
            return newInstance(target, null, message, textButtonPositive, textButtonNegative)
        }

    }
}
