/*
 * Caches the views of one quiz row: its title and description, two premium images, a download
 * button and a circular download progress view. Each is found by id once at holder creation, so an
 * adapter can switch between the download button and its progress view without searching the
 * layout again.
 */
package com.garrino.toeicworld.ui.adapter.holder

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.ui.view.CircularProgressView

class QuizViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val title: TextView = itemView.findViewById(R.id.item_quiz_title)
    val description: TextView = itemView.findViewById(R.id.item_quiz_description)
    val premium: ImageView = itemView.findViewById(R.id.item_quiz_premium)
    val premiumBeforeText: ImageView = itemView.findViewById(R.id.item_quiz_premium_before_text)
    val download: ImageButton = itemView.findViewById(R.id.item_quiz_button_download)
    val progressDownload: CircularProgressView = itemView.findViewById(R.id.item_quiz_progress_download)

}
