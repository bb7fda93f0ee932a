/*
 * Holds a chapter row whose root view is itself the title.
 */
package com.garrino.toeicworld.ui.adapter.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ChapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The cast throws ClassCastException unless the inflated root is a TextView.
     */
    val title: TextView = itemView as TextView

}
