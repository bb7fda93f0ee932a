/*
 * Keeps canTransitionFragment true only between onResume and onPause, so subclasses can skip
 * showing dialogs while the dialog is not resumed.
 */
package com.garrino.toeicworld.ui.fragment

import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment : DialogFragment() {

    var canTransitionFragment = false

    override fun onResume() {
        super.onResume()

        canTransitionFragment = true
    }

    override fun onPause() {
        super.onPause()

        canTransitionFragment = false
    }
}
