/*
 * Shows a non-cancelable premium-access dialog built from the target id, title, message and
 * optional button label that newInstance stores in the fragment arguments. The lazy properties
 * read those arguments, onViewCreated puts them into the layout, and the two buttons pass the
 * target back to the parent fragment through PremiumAccessListener. onStart then sizes the window
 * to 90% of the display width, capped at max_width.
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
import android.widget.Button
import android.widget.TextView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ui.fragment.BaseDialogFragment

private const val KEY_TARGET = "TARGET"
private const val KEY_STRING_TITLE = "KEY_STRING_TITLE"
private const val KEY_STRING_DESC = "KEY_STRING_DESC"
private const val KEY_STRING_BUTTON = "KEY_STRING_BUTTON"

class PremiumAccessDialogFragment : BaseDialogFragment() {

  companion object {
    const val TAG = "PremiumAccessDialogFragment"

    fun newInstance(target: Int, title: String, message: String, button: String? = null) =
        PremiumAccessDialogFragment().apply {
          arguments = Bundle().apply {
            putInt(KEY_TARGET, target)
            putString(KEY_STRING_TITLE, title)
            putString(KEY_STRING_DESC, message)
            // The button label is stored only when given, so buttonLabel can tell an absent key
            // apart and fall back to R.string.become_premium.
            button?.let { putString(KEY_STRING_BUTTON, it)}
          }
        }

  }

  /**
   * The arguments are read on first access, so these properties must not be touched before the
   * arguments exist; title and message throw if their key is missing.
   */
  private val target by lazy { requireArguments().getInt(KEY_TARGET) }
  private val title by lazy { requireArguments().getString(KEY_STRING_TITLE)!! }
  private val message by lazy { requireArguments().getString(KEY_STRING_DESC)!! }
  private val buttonLabel by lazy { requireArguments().getString(KEY_STRING_BUTTON) ?: getString(R.string.become_premium) }

  interface PremiumAccessListener {
    fun onClickPremiumAccess(target: Int)

    fun onClickLaterPremiumAccess(target: Int)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_dialog_premium, container)
    dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    // Back presses and outside taps don't close the dialog, so the user has to use one of the two
    // buttons.
    isCancelable = false
    return view
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Neither button dismisses the dialog here. The parent fragment must implement
    // PremiumAccessListener or the cast throws, and with no parent fragment the click does
    // nothing.
    requireView().findViewById<Button>(R.id.cancelButton).setOnClickListener {
      parentFragment?.let { (it as PremiumAccessListener).onClickLaterPremiumAccess(target) }
    }

    requireView().findViewById<Button>(R.id.premiumButton).apply {
      text = buttonLabel
    }.setOnClickListener {
      parentFragment?.let { (it as PremiumAccessListener).onClickPremiumAccess(target) }
    }

    requireView().findViewById<TextView>(R.id.titleDialog).apply {
      text = title
    }

    requireView().findViewById<TextView>(R.id.textDialog).apply {
      text = message
    }

  }

  override fun onStart() {
    super.onStart()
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
