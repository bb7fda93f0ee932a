/*
 * Caches the image, name, lesson count and progress bar of a topic row, looked up once by id when
 * the holder is created so binding avoids repeated view searches.
 */
package com.garrino.toeicworld.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R

class TopicItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val image: ImageView = view.findViewById(R.id.lessonTopicImage)
    val name: TextView = view.findViewById(R.id.lessonTopicName)
    val lessonCount: TextView = view.findViewById(R.id.lessonTopicLessonCount)
    val progress: ProgressBar = view.findViewById(R.id.lessonTopicProgress)
}
