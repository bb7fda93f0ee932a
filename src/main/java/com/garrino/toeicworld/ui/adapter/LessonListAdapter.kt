/*
 * Shows lessons as rows in a ListAdapter that diffs submitted lists by id and by full equality.
 * Each row gets a premium marker, a progress indicator and a click callback. The premium marker
 * depends on both the lesson's premium flag and an adapter-wide user flag. setPremium changes that
 * flag, and every row is bound again so the new state shows.
 */
package com.garrino.toeicworld.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.garrino.toeicworld.R
import com.garrino.toeicworld.domain.lesson.Lesson
import com.garrino.toeicworld.model.LessonItemModel

/**
 * Items match when their ids are equal, and contents are compared with ==, so any change to a
 * field of a model with the same id rebinds only that row.
 */
private val DIFF_CALLBACKS = object : DiffUtil.ItemCallback<LessonItemModel>() {
    override fun areItemsTheSame(oldItem: LessonItemModel, newItem: LessonItemModel) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: LessonItemModel, newItem: LessonItemModel) = oldItem == newItem
}

class LessonListAdapter(private val onLessonItemClickListener: (LessonItemModel) -> Unit) :
    ListAdapter<LessonItemModel, LessonItemHolder>(DIFF_CALLBACKS) {
    private var isPremium : Boolean = false

    /**
     * The flag is not part of any item, so diffing a submitted list never notices it changing;
     * notifyDataSetChanged rebinds every row instead.
     */
    fun setPremium(isPremium: Boolean) {
        this.isPremium = isPremium
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LessonItemHolder {
        return LessonItemHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_lesson, parent, false)
        )
    }

    override fun onBindViewHolder(holder: LessonItemHolder, position: Int) {
        val lesson = getItem(position)

        holder.name.text = lesson.name

        // A premium user on a premium lesson sees the label, a non-premium user on a premium
        // lesson sees the icon, and a free lesson shows neither; each branch sets both views so a
        // recycled row never keeps an old state.
        if(isPremium && lesson.isPremium) {
            holder.premiumIcon.visibility = View.GONE
            holder.premiumLabelLayout.visibility = View.VISIBLE
        }else if (!isPremium && lesson.isPremium) {
            holder.premiumIcon.visibility = View.VISIBLE
            holder.premiumLabelLayout.visibility = View.GONE
        } else {
            holder.premiumIcon.visibility = View.GONE
            holder.premiumLabelLayout.visibility = View.GONE
        }

        // The listener is replaced on every bind so that a recycled row reports the lesson it now
        // shows.
        holder.itemView.setOnClickListener {
            onLessonItemClickListener(lesson)
        }

        // END fills the bar to 100 in the lesson_status_end color and PROGRESS fills it to 50 in
        // black; any other status resets it to 0 and hides it, so a recycled row drops its earlier
        // progress.
        when (lesson.status) {
            Lesson.Status.END -> {
                holder.progressStatus.visibility = View.VISIBLE
                holder.progressStatus.progress = 100f
                holder.progressStatus.setProgressColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.lesson_status_end
                    )
                )
            }
            Lesson.Status.PROGRESS -> {
                holder.progressStatus.visibility = View.VISIBLE
                holder.progressStatus.progress = 50f
                holder.progressStatus.setProgressColor(Color.BLACK)
            }
            else -> {
                holder.progressStatus.progress = 0f
                holder.progressStatus.visibility = View.GONE
            }
        }
    }
}
