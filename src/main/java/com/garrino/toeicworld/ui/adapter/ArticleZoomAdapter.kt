/*
 * Pages through article ids, creating one ArticleFragment per page from the id at that position;
 * the page count equals the list size.
 */
package com.garrino.toeicworld.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.garrino.toeicworld.ui.fragment.dialog.ArticleFragment

class ArticleZoomAdapter(fm: FragmentManager, private val articleList: List<String>) : FragmentPagerAdapter(fm) {

	override fun getItem(position: Int): Fragment {
		return ArticleFragment.newInstance(articleList[position])
	}

	override fun getCount() = articleList.size
}
