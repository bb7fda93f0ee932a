/*
 * Caches the title and score text views of one section row on a results screen, found once when
 * the holder is created.
 */
package com.garrino.toeicworld.ui.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R

class SectionResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val title: TextView = itemView.findViewById(R.id.item_section_title)
    val score: TextView = itemView.findViewById(R.id.item_section_score)

}
