/*
 * Shows lesson topics with their name, progress, lesson count and optional image, and calls the
 * constructor's callback with the tapped topic. New lists are diffed through DIFF_CALLBACKS, so
 * rows are matched by id and redrawn only when the items are no longer equal.
 */
package com.garrino.toeicworld.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.garrino.toeicworld.R
import com.garrino.toeicworld.model.TopicLessonItemModel
import com.garrino.toeicworld.utils.loadMediaCard
import android.widget.ImageView

private val DIFF_CALLBACKS = object : DiffUtil.ItemCallback<TopicLessonItemModel>() {
    // Matching by id lets a topic whose name or progress changed keep its row and be updated in
    // place, instead of being removed and inserted.
    override fun areItemsTheSame(oldItem: TopicLessonItemModel, newItem: TopicLessonItemModel) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: TopicLessonItemModel, newItem: TopicLessonItemModel) = oldItem == newItem
}

/**
 * Adapter for the list of topics.
 */
class LessonCategoryAdapter(
    private val topicClickListener: (TopicLessonItemModel) -> Unit
) : ListAdapter<TopicLessonItemModel, TopicItemViewHolder>(DIFF_CALLBACKS) {
    /**
     * Passed to loadMediaCard together with each image id.
     */
    private val tag = LessonCategoryAdapter::class.java.simpleName

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicItemViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_lesson_topic, parent, false)
        return TopicItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: TopicItemViewHolder, position: Int) {
        val topic = getItem(position)
        holder.name.text = topic.name
        holder.progress.progress = topic.progress
        holder.lessonCount.text = holder.itemView.context.getString(R.string.lessonCount, topic.nbLessons, topic.nbLessonsPremium)
        // No image load is started when imageId is null; the recycled row's image is cleared.
        topic.imageId?.let { updateImage(it, holder.image) } ?: holder.image.setImageDrawable(null)
        holder.itemView.setOnClickListener {
            // The lambda holds the topic bound at this time, so a later rebind replaces it with
            // the new item.
            topicClickListener(topic)
        }
    }

    private fun updateImage(imageId: String, iconImageView: ImageView) {
        imageId.loadMediaCard(iconImageView, tag)
    }
}
