/*
 * Sets canTransitionFragment on resume and clears it on pause, so subclasses can check it before
 * showing a dialog or starting a transaction.
 */
package com.garrino.toeicworld.ui.fragment

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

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
