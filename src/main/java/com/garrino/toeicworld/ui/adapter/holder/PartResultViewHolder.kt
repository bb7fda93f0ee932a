/*
 * Caches the title and score text views of one part row on a results screen, looked up once at
 * holder creation.
 */
package com.garrino.toeicworld.ui.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R

class PartResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val title: TextView = itemView.findViewById(R.id.item_part_title)
    val score: TextView = itemView.findViewById(R.id.item_part_score)

}
