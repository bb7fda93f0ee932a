/*
 * Shows a confirmation dialog that the user cannot cancel, with two buttons, and hands the chosen
 * button plus a caller-supplied integer to a listener. newInstance stores the target, title and
 * message in the arguments bundle, and lazy properties read them back when the view is first set
 * up. onCreateView removes the title bar and background, onViewCreated wires the buttons and fills
 * the text, and onStart sizes the window. Clicks go to the parent fragment when one exists,
 * otherwise to the hosting activity if it implements ToeicExitListener.
 */
package com.garrino.toeicworld.ui.fragment.dialog

import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ui.fragment.BaseDialogFragment

private const val KEY_STRING_DESC = "KEY_STRING_DESC"
private const val KEY_STRING_TITLE = "KEY_STRING_TITLE"
private const val KEY_TARGET = "TARGET"

class ToeicExitDialogFragment : BaseDialogFragment() {
    companion object {
        const val TAG = "ToeicExitDialogFragment"
        fun newInstance(target: Int, title: String, message: String): ToeicExitDialogFragment {
            return ToeicExitDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_TARGET, target)
                    putString(KEY_STRING_TITLE, title)
                    putString(KEY_STRING_DESC, message)
                }
            }
        }
    }

    /**
     * Read lazily from the arguments rather than held in constructor fields, so the values come
     * back from the bundle the framework restores when the fragment is recreated.
     */
    private val target: Int by lazy { requireArguments().getInt(KEY_TARGET) }
    /**
     * The non-null assertion throws if the key is absent, so the dialog must be built through
     * newInstance.
     */
    private val message: String by lazy { requireArguments().getString(KEY_STRING_DESC)!! }
    private val title: String by lazy { requireArguments().getString(KEY_STRING_TITLE)!! }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dialog_toeic_exit, container)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and taps outside do not dismiss the dialog, so the two buttons are the only
        // way the user can answer.
        isCancelable = false
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.negativeButton).setOnClickListener {
            onClickCancel(target)
        }
        requireView().findViewById<Button>(R.id.positiveButton).setOnClickListener {
            onClickExit(target)
        }
        requireView().findViewById<TextView>(R.id.textDialog).text = message

        // An empty title hides the title view and raises the message to 20sp so it stands alone,
        // while a non-empty title is shown and the message drops to 16sp.
        if (TextUtils.isEmpty(title)) {
            requireView().findViewById<TextView>(R.id.titleDialog).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textDialog).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
        } else {
            requireView().findViewById<TextView>(R.id.titleDialog).text = title
            requireView().findViewById<TextView>(R.id.textDialog).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            requireView().findViewById<TextView>(R.id.titleDialog).visibility = View.VISIBLE
        }
    }


    private fun onClickCancel(target: Int) {
        // The parent fragment is tried first and cast without a type check, while the activity is
        // used only when there is no parent fragment and it implements the interface; otherwise
        // the click reaches no listener.
        if (parentFragment != null) {
            (parentFragment as ToeicExitListener).onClickCancel(target)
        } else if (activity != null && activity is ToeicExitListener) {
            (activity as ToeicExitListener).onClickCancel(target)
        }
    }

    private fun onClickExit(target: Int) {
        if (parentFragment != null) {
            (parentFragment as ToeicExitListener).onClickExit(target)
        } else if (activity != null && activity is ToeicExitListener) {
            (activity as ToeicExitListener).onClickExit(target)
        }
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
            // For a 1080 px wide screen, 0.9 × 1080 = 972, so the width is 972 unless max_width is
            // smaller, for example 800, in which case 800 is used.
            params.width =
                    if (point.x * 0.9 < maxWidth) (point.x * 0.9).toInt() else maxWidth
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog!!.window!!.attributes = params
        }
    }

    /**
     * The target value given to newInstance is passed back unchanged, so a single host can tell
     * which dialog the answer came from.
     */
    interface ToeicExitListener {
        fun onClickExit(target: Int)
        fun onClickCancel(target: Int)
    }
}
