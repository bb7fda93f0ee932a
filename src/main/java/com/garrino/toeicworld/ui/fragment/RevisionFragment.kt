/*
 * Shows the revision screen as a tabbed pager with two pages, tests and lessons, supplied by
 * RevisionPagerAdapter. The tabs are linked to the pager so each tab title and swipe stay in sync.
 * This fragment ignores navigation requests.
 */
package com.garrino.toeicworld.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garrino.toeicworld.R
import com.garrino.toeicworld.model.Navigation
import com.garrino.toeicworld.model.TagFragment
import com.garrino.toeicworld.ui.view.ViewPagerFixed
import com.google.android.material.tabs.TabLayout

private const val TAG = "RevisionFragment"

class RevisionFragment : BaseFragment(), TagFragment {

    /* TagFragment
     -------------------------------------------------------------------------------- */

    override fun getFragmentTag(): String = TAG

    override fun newNavigation(navigation: Navigation) {
        // Do nothing
    }

    /* Fragment lifecycle
     -------------------------------------------------------------------------------- */

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_revision, container, false)
        // The child fragment manager holds the pages. A new adapter is made for each created view,
        // and the adapter reuses page fragments it finds in that manager.
        view.findViewById<ViewPagerFixed>(R.id.revisionPager).also { it.adapter = RevisionPagerAdapter(childFragmentManager) }
        // The pager already has its adapter at this point, so the tabs are built from its titles.
        view.findViewById<TabLayout>(R.id.revisionTabLayout).setupWithViewPager(view.findViewById<ViewPagerFixed>(R.id.revisionPager))

        return view
    }

    companion object {

        fun newInstance() = RevisionFragment()
    }
}
