/*
 * Shows the player stats layout and logs a screen view on each resume. It passes its own
 * visibility hint on to every child fragment, so children inside it learn when the stats tab is
 * shown or hidden.
 */
package com.garrino.toeicworld.ui.fragment.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garrino.toeicworld.R
import com.garrino.toeicworld.data.engine.AnalyticsEngine
import com.garrino.toeicworld.ui.fragment.BaseFragment

/**
 * Fragment displaying Stats of the player
 */
class StatsFragment : BaseFragment() {

    //region LIFE CYCLE
    override fun onResume() {
        super.onResume()
        context?.also { app ->
            AnalyticsEngine.getInstance(app).logScreen(AnalyticsEngine.SCREEN_ACCOUNT_TAB_STATS)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stats, container, false)
    }
    //endregion

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The child fragment manager is used only once the fragment is added; before that it is
        // not available.
        if (isAdded) {
            val fragments = childFragmentManager.fragments
            for (fragment in fragments) {
                // Each child gets the same hint, so children run their own visibility logic along
                // with this tab.
                fragment.userVisibleHint = isVisibleToUser
            }
        }
    }

    companion object {

        /**
         * Create a new instance of StatsFragment
         *
         * @return the StatsFragment New Instance
         */
        fun newInstance(): StatsFragment {
            return StatsFragment()
        }
    }
}
