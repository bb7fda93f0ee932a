/*
 * Caches a failed quiz row's title, description and premium image, looked up by id once when the
 * holder is created. It shares view ids with the quiz row holder.
 */
package com.garrino.toeicworld.ui.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R

class QuizFailedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val title: TextView = itemView.findViewById(R.id.item_quiz_title)
    val description: TextView = itemView.findViewById(R.id.item_quiz_description)
    val premium: ImageView = itemView.findViewById(R.id.item_quiz_premium)

}
