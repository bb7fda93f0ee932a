/*
 * Shows a dialog after a low rating that the user can only leave through its buttons. Cancel
 * records a later reminder through addRatingNbLater, dismisses the dialog and then notifies the
 * parent fragment through LowRatingDialogListener. Contact opens an email intent whose body holds
 * the rating comment, the app version and device details. The comment comes from the arguments set
 * by newInstance. onStart fits the width to the screen with a dimension cap, and onDetach hides
 * any open keyboard.
 */
package com.garrino.toeicworld.ui.fragment.dialog

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.view.WindowManager
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ui.fragment.BaseDialogFragment
import com.garrino.toeicworld.utils.addRatingNbLater
import com.garrino.toeicworld.utils.log

class LowRatingDialogFragment : BaseDialogFragment() {

    /**
     * Lazily read from the arguments; the !! requires the key set by newInstance.
     */
    private val ratingComment by lazy { requireArguments().getString(KEY_RATING_COMMENT)!! }

    /**
     * The parent fragment must implement this, because the cancel handler casts parentFragment to
     * it.
     */
    interface LowRatingDialogListener {
        fun onClosed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dialog_low_rating, container)

        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Back presses and outside touches do not close the dialog, so the cancel button is the
        // way out.
        isCancelable = false

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: the reminder is recorded and the dialog dismissed before the parent is
        // told it closed.
        requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener {
            addRatingNbLater(requireContext())
            dismiss()
            (parentFragment as LowRatingDialogListener).onClosed()

        }

        requireView().findViewById<Button>(R.id.contact_team_button).setOnClickListener {
            openEmailApp()
        }

    }


    /**
     * If no app handles the intent, startActivity throws ActivityNotFoundException, which is
     * logged, and the dialog stays open.
     */
    private fun openEmailApp() {
        val tagAppVersion = getTagAppVersion()

        val myIntent = Intent(Intent.ACTION_SEND)
        myIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@company.example"))
        myIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.comment_body, tagAppVersion, ratingComment, Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT))
        myIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.comment_subject, tagAppVersion))
        // The message/rfc822 MIME type steers the chooser toward email-capable apps.
        myIntent.type = "message/rfc822"

        try {
            startActivity(myIntent)
        } catch (e: ActivityNotFoundException) {
            log(TAG, e)
        }
    }

    /**
     * Hides the keyboard before super.onDetach, while the view and context can still be reached.
     */
    override fun onDetach() {
        hideKeyboard()
        super.onDetach()
    }

    /**
     * This method will hide the keyboard if any is opened.
     */
    private fun hideKeyboard() {
        // Both checks keep requireView and requireContext from throwing when the fragment is no
        // longer attached.
        if (this.view != null && context != null) {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)
        }
    }

    /**
     * Returns the installed versionName, null when no context is attached, or "UNKNOWN_VERSION"
     * when the package lookup fails.
     */
    private fun getTagAppVersion(): String? {
        var version: String? = null

        try {
            if (context != null) {
                version = requireContext().packageManager.getPackageInfo(requireContext().applicationContext.packageName, 0).versionName
            }
        } catch (e: PackageManager.NameNotFoundException) {
            log(TAG, e)
            version = "UNKNOWN_VERSION"
        }

        return version
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog!!
        val window = dialog.window
        if (window != null) {
            val screenSize = Point()
            val defaultDisplay = requireActivity().windowManager.defaultDisplay
            defaultDisplay.getSize(screenSize)
            val params = dialog.window!!.attributes

            val maxWidth = resources.getDimensionPixelSize(R.dimen.max_width)
            val width = (screenSize.x * 0.9).toInt()

            // The width is the smaller of 90% of the screen and max_width: a 1080 px screen gives
            // 972 px, unless max_width is smaller, in which case max_width wins.
            params.width = if (width < maxWidth) width else maxWidth
            // The height follows the content rather than the screen.
            params.height = WindowManager.LayoutParams.WRAP_CONTENT

            dialog.window!!.attributes = params
        }

    }

    companion object {
        val TAG = LowRatingDialogFragment::class.java.simpleName

        /**
         * The value "EXTRA" is the bundle key that both newInstance and ratingComment use.
         */
        private const val KEY_RATING_COMMENT = "EXTRA"

        fun newInstance(ratingComment: String): LowRatingDialogFragment {
            val args = Bundle()
            args.putString(KEY_RATING_COMMENT, ratingComment)
            val fragment = LowRatingDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
