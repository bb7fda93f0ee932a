/*
 * Shows a test result as one list whose items mix SectionModel, PartModel and
 * QuestionResultItemModel; each item's class picks its row type, layout and binding. Section and
 * part rows print a score over its maximum, and section rows also bold the score and pick a good
 * or fail background from it. Question rows show one or two question numbers and a right or wrong
 * icon, and pass taps to an optional listener. getSpanSize lets a grid span lookup give section
 * and part rows a full line and each question one cell.
 */
package com.garrino.toeicworld.ui.adapter

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.model.PartModel
import com.garrino.toeicworld.model.QuestionResultItemModel
import com.garrino.toeicworld.model.SectionModel
import com.garrino.toeicworld.ui.adapter.holder.PartResultViewHolder
import com.garrino.toeicworld.ui.adapter.holder.QuestionResultViewHolder
import com.garrino.toeicworld.ui.adapter.holder.SectionResultViewHolder
import java.math.BigDecimal
import java.math.MathContext

/**
 * Row types returned by getItemViewType; onCreateViewHolder, onBindViewHolder and getSpanSize all
 * switch on them.
 */
private const val TYPE_SECTION = 0
private const val TYPE_PART = 1
private const val TYPE_QUESTION = 2

/**
 * Adapter to show Toeic result.
 * Shows a test result as one flat list mixing sections, parts and individual question results.
 */
class ToeicBilanAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener {
        fun onQuestionResultItemClicked(questionResultItemModel: QuestionResultItemModel)
    }

    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Items are untyped: anything that is neither a QuestionResultItemModel nor a PartModel is
     * cast to SectionModel when bound, so any other class fails with a ClassCastException.
     */
    private var dataList: List<Any> = emptyList()

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Replaces the list and redraws every row, as no per-item diff is computed.
     */
    fun setDataList(list: List<Any>) {
        this.dataList = list
        notifyDataSetChanged()
    }

    /**
     * In this method, inflate the cell layout and return the matching view holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_PART -> {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_part_result, parent, false)
            PartResultViewHolder(v)
        }
        TYPE_QUESTION -> {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_question_result, parent, false)
            QuestionResultViewHolder(v)
        }
        else -> {
            // This branch serves TYPE_SECTION and any other view type.
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_section_result, parent, false)
            SectionResultViewHolder(v)
        }
    }

    /**
     * Get the count of cells for this layout
     */
    override fun getItemCount(): Int = dataList.size

    /**
     * Get the type of cells for this layout
     */
    override fun getItemViewType(position: Int): Int {
        // Questions are checked first, then parts, and everything else falls back to the section
        // type.
        return if (dataList[position] is QuestionResultItemModel)
            TYPE_QUESTION
        else if (dataList[position] is PartModel) {
            TYPE_PART
        } else {
            TYPE_SECTION
        }

    }

    /**
     * Inject the view holder with the matching item from our list
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is recomputed from the item, so each cast below matches the holder created for
        // that same type.
        when (getItemViewType(position)) {
            TYPE_PART -> {
                // Data Part
                val part = dataList[position] as PartModel
                // Texts
                val viewHolder = holder as PartResultViewHolder

                viewHolder.title.text = part.title
                // Score and maximum are rounded to two significant digits and stripped of trailing
                // zeros, e.g. 45.0 over 100.0 prints "45" and "100".
                val score = BigDecimal(part.score.toDouble(), MathContext(2))
                val scoreMax = BigDecimal(part.scoreMax.toDouble(), MathContext(2))
                val text = holder.itemView.context.getString(R.string.score,
                    score.stripTrailingZeros().toPlainString(),
                    scoreMax.stripTrailingZeros().toPlainString())
                viewHolder.score.text = text
            }
            TYPE_QUESTION -> {
                // Data
                val question = dataList[position] as QuestionResultItemModel
                // Texts
                val viewHolder = holder as QuestionResultViewHolder
                // ordering must not be empty; one entry gives the single-question title, otherwise
                // only the first two entries are shown and any further entries are ignored.
                if (question.ordering.size == 1) {
                    viewHolder.title.text = holder.itemView.context.getString(R.string.question_result_title,
                        question.ordering[0])
                } else {
                    viewHolder.title.text = holder.itemView.context.getString(R.string.questions_result_title,
                        question.ordering[0], question.ordering[1])
                }
                // The listener field is read when the tap happens, so a listener set after binding
                // still receives it.
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onItemClickListener?.onQuestionResultItemClicked(question)
                    }
                })

                // Icon State
                if (question.isAnswerGood) {
                    viewHolder.state.setImageResource(R.drawable.ic_question_right)
                } else {
                    viewHolder.state.setImageResource(R.drawable.ic_question_wrong)
                }
            }
            else -> {
                // Section Data
                val section = dataList[position] as SectionModel
                // Texts
                val viewHolder = holder as SectionResultViewHolder

                viewHolder.title.text = section.title
                val score = BigDecimal(section.score.toDouble(), MathContext(2))
                val scoreMax = BigDecimal(section.scoreMax.toDouble(), MathContext(2))
                val text = holder.itemView.context.getString(R.string.score,
                    score.stripTrailingZeros().toPlainString(),
                    scoreMax.stripTrailingZeros().toPlainString())
                // Bolds as many leading characters of the text as the printed score has, e.g. two
                // characters for "45".
                val spannable = SpannableString(text)
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    score.stripTrailingZeros().toPlainString().length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                viewHolder.score.text = spannable
                // A score of at least half the maximum gets the good background: 50 of 100 is
                // good, 49 of 100 is fail.
                if (section.score >= (section.scoreMax / 2f)) {
                    viewHolder.score.setBackgroundResource(R.drawable.bg_result_section_good)
                } else {
                    viewHolder.score.setBackgroundResource(R.drawable.bg_result_section_fail)
                }
            }
        }
    }

    /**
     * Section and part rows fill the whole grid row and each question takes one cell, so questions
     * line up spanCount per line.
     */
    fun getSpanSize(position: Int, spanCount: Int): Int = when (getItemViewType(position)) {
            TYPE_SECTION, TYPE_PART -> spanCount
            TYPE_QUESTION -> 1
            else -> -1
        }
}
