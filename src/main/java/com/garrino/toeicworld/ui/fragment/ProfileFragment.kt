/*
 * Shows the profile screen as two tabs, stats and settings, in a pager whose root view is revealed
 * with a circular animation. newInstance stores values taken from the tapped source view in the
 * arguments, and onCreateView starts the reveal from a helper built on this fragment. The status
 * bar is recolored when the fragment attaches and again each time it is shown after being hidden.
 */
package com.garrino.toeicworld.ui.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentPagerAdapter
import com.garrino.toeicworld.R
import com.garrino.toeicworld.model.Navigation
import com.garrino.toeicworld.model.TagFragment
import com.garrino.toeicworld.ui.fragment.profile.SettingsFragment
import com.garrino.toeicworld.ui.fragment.profile.StatsFragment
import com.garrino.toeicworld.ui.view.ViewPagerFixed
import com.garrino.toeicworld.utils.RevealCircleAnimatorHelper
import com.google.android.material.tabs.TabLayout

private const val TAG = "ProfileFragment"

class ProfileFragment : BaseFragment(), TagFragment {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onHiddenChanged is not called when the fragment is first added, so the first display
        // sets the color here.
        updateColorStatusBar()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only the change back to visible matters; after a hide/show the fragment is not attached
        // again, so the color has to be set again here.
        if (!hidden) {
            updateColorStatusBar()
        }
    }

    private fun updateColorStatusBar() {
        // statusBarColor only exists from API 21. The activity check keeps requireActivity from
        // throwing while the fragment is detached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && activity != null) {
            val window = requireActivity().window
            window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
        }
    }

    override fun getFragmentTag(): String = TAG

    override fun newNavigation(navigation: Navigation) {
        // Do nothing
    }

    /* Fragment lifecycle
     -------------------------------------------------------------------------------- */

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)

        // The reveal runs on the newly inflated root before it is returned and attached to the
        // container.
        val helper = RevealCircleAnimatorHelper.create(this)
        helper.start(view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Child fragment manager because the pages are nested in this fragment. With this behavior
        // only the page on screen reaches RESUMED, and the other page stops at STARTED.
        val pagerAdapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = 2

            override fun getPageTitle(position: Int): CharSequence =
                if (position == 0)
                    getString(R.string.profile_tab_stats_title)
                else
                    getString(R.string.profile_tab_settings_title)

            // FragmentPagerAdapter only calls this when it finds no fragment for the position in
            // the manager. With a count of 2, any position other than 0 is position 1, the
            // settings page.
            override fun getItem(position: Int) =
                if (position == 0)
                    StatsFragment.newInstance()
                else
                    SettingsFragment.newInstance()
        }

        requireView().findViewById<ViewPagerFixed>(R.id.viewPager).adapter = pagerAdapter
        // The tabs take their titles from getPageTitle and follow page swipes, so the adapter must
        // be set before this call.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById(R.id.viewPager))
    }

    companion object {

        /**
         * The source view is needed because values read from it go into the arguments bundle,
         * which survives the fragment being recreated.
         */
        fun newInstance(sourceView: View): ProfileFragment {
            return ProfileFragment().apply {
                arguments = Bundle().apply {
                    RevealCircleAnimatorHelper.addValues(this, sourceView)
                }
            }
        }
    }
}
