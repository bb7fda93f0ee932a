/*
 * Holds the views of a lesson row, looked up once when the holder is created: the title, a premium
 * icon and label layout, and a circular progress status.
 */
package com.garrino.toeicworld.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ui.view.CircularProgressView

class LessonItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    val name: TextView = view.findViewById(R.id.item_lesson_title)
    val premiumIcon: View = view.findViewById(R.id.item_lesson_premium)
    val premiumLabelLayout: View = view.findViewById(R.id.itemLessonPremiumLabelLayout)
    val progressStatus: CircularProgressView = view.findViewById(R.id.item_lesson_result_status)
}
