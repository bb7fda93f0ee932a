/*
 * Caches the views of one TOEIC score row, looked up once from itemView when the holder is built,
 * so an adapter can rebind them for each position without repeating findViewById. The listening
 * and reading scores each pair a TextView with an ArcProgressView, and the previous, next and
 * details buttons are exposed for the adapter to wire up.
 */
package com.garrino.toeicworld.ui.adapter.holder

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garrino.toeicworld.R
import com.garrino.toeicworld.ui.view.quiz.ArcProgressView

class ToeicScoreViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    val toeicScoreDate: TextView = itemView.findViewById(R.id.toeicScoreDate)
    val buttonNext: ImageButton = itemView.findViewById(R.id.next)
    val buttonPrevious: ImageButton = itemView.findViewById(R.id.previous)
    val toeicScore: TextView = itemView.findViewById(R.id.toeicScore)
    val toeicScoreListening: TextView = itemView.findViewById(R.id.toeicScoreListening)
    val resultProgressListening: ArcProgressView = itemView.findViewById(R.id.resultProgressListening)
    val toeicScoreReading: TextView = itemView.findViewById(R.id.toeicScoreReading)
    val resultProgressReading: ArcProgressView = itemView.findViewById(R.id.resultProgressReading)
    val buttonDetails: Button = itemView.findViewById(R.id.details)
}
