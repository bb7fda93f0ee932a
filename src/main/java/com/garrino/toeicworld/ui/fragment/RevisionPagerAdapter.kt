/*
 * Supplies the two revision pages, tests and lessons, with fixed tab titles, and keeps only the
 * page on screen resumed.
 */
package com.garrino.toeicworld.ui.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class RevisionPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() =  2

    override fun getItem(position: Int): Fragment =
            when (position) {
                // Any position other than 0 falls to the lesson page, and with a count of 2 that
                // is only position 1.
                0 -> QuizCategoriesFragment.newInstance()
                else -> LessonTopicFragment.newInstance()
            }

    override fun getPageTitle(position: Int) =
            when (position) {
                0 -> "Tests"
                else -> "Cours"
            }
}
