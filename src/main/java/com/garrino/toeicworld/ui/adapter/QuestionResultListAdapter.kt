/*
 * Lists question results as rows, each with a title built from the question's ordering numbers and
 * a right or wrong icon. setDataList swaps the whole list and rebinds every row without diffing.
 * Clicks pass the item to a listener, which may be set at any time.
 */
package com.garrino.toeicworld.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.model.QuestionResultItemModel
import com.garrino.toeicworld.ui.adapter.holder.QuestionResultViewHolder

class QuestionResultListAdapter : RecyclerView.Adapter<QuestionResultViewHolder>() {
    private var dataList: List<QuestionResultItemModel> = emptyList()
    private var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): QuestionResultViewHolder =
        QuestionResultViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_question_result, parent, false
            )
        )

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: QuestionResultViewHolder, position: Int) {
        val item = dataList[position]

        // A single ordering entry uses the singular title; otherwise only the first two entries
        // are shown, so [3, 4, 5] shows 3 and 4. An empty ordering throws at ordering[0].
        if(item.ordering.size == 1) {
            holder.title.text = holder.itemView.context.getString(R.string.question_result_title, item.ordering[0])
        }else {
            holder.title.text = holder.itemView.context.getString(R.string.questions_result_title, item.ordering[0], item.ordering[1])
        }

        // The safe call means clicks do nothing until setOnItemClickListener has been called; the
        // listener is read at click time, so setting it after binding still works.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onQuestionResultItemClicked(item)
        }

        if(item.isAnswerGood) {
            holder.state.setImageResource(R.drawable.ic_question_right)
        }else {
            holder.state.setImageResource(R.drawable.ic_question_wrong)
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * The list is stored by reference, and changes made to it later by the caller show on the next
     * bind.
     */
    fun setDataList(list: List<QuestionResultItemModel>) {
        dataList = list

        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onQuestionResultItemClicked(questionResultItemModel: QuestionResultItemModel)
    }
}
