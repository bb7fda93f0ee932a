/*
 * Shows a mixed list of chapter headers and part tiles, choosing each view type from the item's
 * class and letting chapters span the whole grid row through getSpanSize. A part shows a number
 * and title split from its name, a quiz count and a progress bar. On layouts flagged as two-pane,
 * tapping a part makes it the only selected one and highlights it. On every layout the tap is
 * passed to the listener.
 */
package com.garrino.toeicworld.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.model.ChapterItemModel
import com.garrino.toeicworld.model.PartItemModel
import com.garrino.toeicworld.ui.adapter.holder.ChapterViewHolder
import com.garrino.toeicworld.ui.adapter.holder.PartViewHolder

private const val TYPE_CHAPTER = 1
private const val TYPE_PART = 2

class ChapterWithPartListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	/**
	 * Holds ChapterItemModel and PartItemModel objects in display order; any other item type makes
	 * getItemViewType throw.
	 */
	private var dataList = listOf<Any>()

	private var onItemClickListener: OnItemClickListener? = null

	interface OnItemClickListener {
		fun onPartItemClicked(partItemModel: PartItemModel)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return when (viewType) {
			TYPE_CHAPTER -> ChapterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chapter, parent, false))
			TYPE_PART -> PartViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_part, parent, false))
			else -> throw IllegalArgumentException("Unvalid view type")
		}
	}

	override fun getItemCount() = dataList.size

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		when (getItemViewType(position)) {
			// The casts hold because onCreateViewHolder built this holder for the same view type
			// that getItemViewType reports for this position.
			TYPE_CHAPTER -> bindChapterViewHolder(holder as ChapterViewHolder, dataList[position] as ChapterItemModel)
			TYPE_PART -> bindPart(holder as PartViewHolder, dataList[position] as PartItemModel)
			else -> throw IllegalStateException("Unsupported item type")
		}
	}

	override fun getItemViewType(position: Int): Int {
		return when (dataList[position]) {
			is PartItemModel -> TYPE_PART
			is ChapterItemModel -> TYPE_CHAPTER
				else -> throw IllegalStateException("Unsupported item type")
			}
		}

	private fun bindPart(holder: PartViewHolder, partItemModel: PartItemModel) {
		// "Part 1: Photos" gives the number "Part 1" and the title "Photos". A name with no colon
		// leaves the title text null, and any text after a second colon is dropped.
		val partNameSplit = partItemModel.name.split(":")
		holder.number.text = partNameSplit.getOrNull(0)?.trim()
		holder.title.text = partNameSplit.getOrNull(1)?.trim()

		holder.contentsNumber.text = holder.itemView.context.getString(
			R.string.format_part_quizzes,
			partItemModel.nbQuestions, partItemModel.nbQuestionsPremium)

		// The maximum comes first, so a recycled bar does not clamp the progress to its old one.
		holder.progressQuizzesDone.max = partItemModel.nbQuizzes
		holder.progressQuizzesDone.progress = partItemModel.nbQuizzesDone

		// Colors and backgrounds are set only on two-pane layouts; a single-pane layout keeps
		// whatever the inflated row has.
		if (holder.itemView.context.resources.getBoolean(R.bool.has_two_panes)) {
			if (partItemModel.isSelected) {
				holder.contentsNumber.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorAccent))
				holder.title.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.white))
				holder.itemView.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.bg_button_color_primary)
			} else {
				holder.contentsNumber.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary))
				holder.title.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.black))
				holder.itemView.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.bg_button_color_white)
			}
		}

		holder.itemView.setOnClickListener {
			if (it.context.resources.getBoolean(R.bool.has_two_panes)) {
				// Clears isSelected on every part so that, once the tapped one is set, exactly one
				// part is selected; the models are changed in place.
				dataList.forEach {
					if (it is PartItemModel) {
						it.isSelected = false
					}
				}

				partItemModel.isSelected = true
				// A full refresh repaints the old highlight as well as the new one.
				notifyDataSetChanged()
			}

			onItemClickListener?.onPartItemClicked(partItemModel)
		}
	}

	private fun bindChapterViewHolder(holder: ChapterViewHolder, chapterItemModel: ChapterItemModel) {
		holder.title.text = chapterItemModel.name
	}

	fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
		this.onItemClickListener = onItemClickListener
	}

	/**
	 * The list is kept by reference, so selection changes made on tap write into the caller's own
	 * objects.
	 */
	fun setDataList(list: List<Any>) {
		this.dataList = list
		notifyDataSetChanged()
	}

	/**
	 * Returns the number of columns between 1 and [spanCount].
	 * If the item type is a [ChapterItemModel], it must be [spanCount] but if it's a [PartItemModel] it's 1.
	 *
	 * @return Span size
	 */
	fun getSpanSize(position: Int, spanCount: Int): Int {
		// With a spanCount of 2, a chapter takes both columns and sits alone on its row, while
		// parts fill one column each, two per row.
		return when (getItemViewType(position)) {
			TYPE_CHAPTER -> spanCount
			TYPE_PART -> 1
			else -> -1
		}
	}
}
