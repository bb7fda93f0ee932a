/*
 * Caches a part row's title, number, contents count and quizzes-done progress bar, looked up by id
 * once when the holder is created, so an adapter can bind them directly.
 */
package com.garrino.toeicworld.ui.adapter.holder

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R

class PartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val title: TextView = itemView.findViewById(R.id.item_part_title)
    val number: TextView = itemView.findViewById(R.id.item_part_number)
    val contentsNumber: TextView = itemView.findViewById(R.id.item_part_contents_nb)
    val progressQuizzesDone: ProgressBar = itemView.findViewById(R.id.item_progress_quizzes_done)

}
