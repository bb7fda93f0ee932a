/*
 * Caches the title text and the state image of one question row on a results screen. Both views
 * are found once at holder creation.
 */
package com.garrino.toeicworld.ui.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R

class QuestionResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val title: TextView = itemView.findViewById(R.id.item_question_title)
    val state: ImageView = itemView.findViewById(R.id.item_question_state)

}
