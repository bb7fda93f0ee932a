/*
 * Caches one article row's clickable text view, found by id once at holder creation.
 */
package com.garrino.toeicworld.ui.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R

class ArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val button: TextView = itemView.findViewById(R.id.button)

}
