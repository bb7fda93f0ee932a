/*
 * Caches the radio button of one answer row for a missing-text question, looked up once when the
 * holder is created.
 */
package com.garrino.toeicworld.ui.adapter.holder

import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R

class AnswerMissingTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val radioButton: RadioButton = itemView.findViewById(R.id.item_answer_missing_radio)
}
