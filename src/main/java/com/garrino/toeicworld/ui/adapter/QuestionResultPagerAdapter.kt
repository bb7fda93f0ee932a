/*
 * Pages a quiz result over two fixed tabs. The score fragment comes first and the bilan fragment
 * second, and their titles come from string resources.
 */
package com.garrino.toeicworld.ui.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ui.fragment.quiz.ToeicResultBilanFragment
import com.garrino.toeicworld.ui.fragment.quiz.ToeicResultScoreFragment

class QuestionResultPagerAdapter(
    fm: FragmentManager,
    private val context: Context,
    private val quizId: Int,
    private val quizName: String
) : FragmentStatePagerAdapter(fm) {
    /**
     * Only positions 0 and 1 have titles; any other position gets an empty string.
     */
    override fun getPageTitle(position: Int): CharSequence = when (position) {
        0 -> context.getString(R.string.toeic_tab_score)
        1 -> context.getString(R.string.toeic_tab_bilan)
        else -> ""
    }

    /**
     * Any position but 0 yields the bilan page; getCount of 2 keeps the pager to positions 0 and
     * 1.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> ToeicResultScoreFragment.newInstance(quizId)
        else -> ToeicResultBilanFragment.newInstance(quizId, quizName)
    }

    override fun getCount(): Int = 2
}
