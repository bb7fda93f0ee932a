/*
 * Shows answer choices as radio-button rows and checks each row whose answer id appears in the
 * selected id list passed in with the answers. The caller supplies both lists together through
 * setAnswerDetailsModelList, and a row tap reports the tapped answer to the registered listener.
 * The adapter never edits its selected list itself, so checks only move when the caller passes new
 * lists.
 */
package com.garrino.toeicworld.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.model.AnswerDetailsModel
import com.garrino.toeicworld.ui.adapter.holder.AnswerMissingTextViewHolder

/**
 * Adapter to show a list of answers with their selection state.
 */
class AnswerMissingTextListAdapter : RecyclerView.Adapter<AnswerMissingTextViewHolder>() {
    var answerDetailsModelList: List<AnswerDetailsModel> = listOf()
        private set
    private var onItemClickListener: OnItemClickListener? = null
    private var selectedItemList: List<Int> = listOf()

    interface OnItemClickListener {
        fun onAnswerClicked(answerDetailsModel: AnswerDetailsModel)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AnswerMissingTextViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_answer,
                viewGroup, false)
        return AnswerMissingTextViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: AnswerMissingTextViewHolder, position: Int) {
        val answerDetailsModel = answerDetailsModelList[position]

        // Holders are recycled, so the check is cleared first; otherwise a row would keep the
        // check of the answer it showed before.
        holder.radioButton.isChecked = false
        for(id in selectedItemList){
            if(answerDetailsModel.id == id){
                holder.radioButton.isChecked = true
            }
        }


        holder.radioButton.text = answerDetailsModel.text

        // Rebinds every row before the listener runs, and the checks still come from
        // selectedItemList.
        holder.itemView.setOnClickListener {
            notifyDataSetChanged()
            onItemClickListener?.onAnswerClicked(answerDetailsModel)
        }
    }

    /**
     * For answers with ids 3, 4 and 5 and a selected list of [4], only the second row is checked
     * after the refresh.
     */
    fun setAnswerDetailsModelList(answerDetailsModelList: List<AnswerDetailsModel>, selectedItemList: List<Int>) {
        this.selectedItemList = selectedItemList
        this.answerDetailsModelList = answerDetailsModelList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return answerDetailsModelList.size
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }
}
