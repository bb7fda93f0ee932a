/*
 * Lists failed quizzes, titled from category and quiz name. Each row's description gives the
 * number of questions, a rank and a rounded score. Quizzes that are premium for a non-premium user
 * get a premium marker and a different description color. setDataList stores the user's premium
 * flag and the list together, then rebinds every row. Clicks forward the model to an optional
 * listener, which is replaced on each bind so recycled rows report their current item.
 */
package com.garrino.toeicworld.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.model.QuizFailedItemModel
import com.garrino.toeicworld.ui.adapter.holder.QuizFailedViewHolder
import java.math.BigDecimal
import java.math.MathContext

class QuizFailedListAdapter : RecyclerView.Adapter<QuizFailedViewHolder>() {
    private var dataList: List<QuizFailedItemModel> = emptyList()
    private var onItemClickListener: OnItemClickListener? = null
    private var isUserPremium: Boolean = false

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): QuizFailedViewHolder =
        QuizFailedViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_quiz_failed, parent, false
            )
        )

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: QuizFailedViewHolder, position: Int) {
        val item = dataList[position]
        val context = holder.itemView.context

        holder.title.text = holder.itemView.context.getString(
            R.string.quiz_title,
            item.categoryName,
            item.name
        )

        updateStatusQuiz(holder, item, context)
    }

    /**
     * Premium styling is applied first, and the description text and click listener are set after
     * it.
     */
    private fun updateStatusQuiz(
        holder: QuizFailedViewHolder,
        quizFailedItemModel: QuizFailedItemModel,
        context: Context
    ) {
        // Only a premium quiz seen by a non-premium user is treated as locked. Both helpers set
        // the text color and the marker visibility, so a recycled row never keeps the other state.
        if (quizFailedItemModel.isPremium && !isUserPremium) {
            managePremium(context, holder)
        } else {
            manageFree(context, holder)
        }

        manageEnd(context, holder, quizFailedItemModel)

        holder.itemView.setOnClickListener {
            onItemClickListener?.onQuizItemClicked(quizFailedItemModel)
        }
    }

    private fun managePremium(context: Context, holder: QuizFailedViewHolder) {
        holder.description.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.colorQuizPremium
            )
        )
        holder.premium.visibility = View.VISIBLE
    }

    private fun manageFree(context: Context, holder: QuizFailedViewHolder) {
        holder.description.setTextColor(ContextCompat.getColor(context, R.color.colorQuizFailedDescriptionColor))
        holder.premium.visibility = View.GONE
    }

    private fun manageEnd(
        context: Context,
        holder: QuizFailedViewHolder,
        quizFailedItemModel: QuizFailedItemModel
    ) {
        // MathContext(2) keeps two significant digits, and toPlainString avoids exponent notation:
        // 7.5 stays "7.5", 12.34 becomes "12", and 123 becomes "120".
        val roundedCurrentScore = BigDecimal(
            quizFailedItemModel.currentScore.toDouble(),
            MathContext(2)
        ).stripTrailingZeros().toPlainString()
        val roundedTotalScore = BigDecimal(
            quizFailedItemModel.totalScore.toDouble(),
            MathContext(2)
        ).stripTrailingZeros().toPlainString()
        val scoreString = context.getString(
            R.string.score, roundedCurrentScore,
            roundedTotalScore
        )
        // This is float division, so a totalScore of 0 yields NaN when currentScore is also 0,
        // which falls to the fail rank, and Infinity otherwise, which ranks good.
        val result = quizFailedItemModel.currentScore / quizFailedItemModel.totalScore

        // Exactly 1 is perfect, above 0.75 is good, 0.5 to 0.75 inclusive is just, and below 0.5
        // is fail. For example, 6/8 = 0.75 ranks just and 7/8 = 0.875 ranks good.
        val rank = when {
            result == 1f -> context.getString(R.string.quiz_end_perfect)
            result > 0.75 -> context.getString(R.string.quiz_end_good)
            result in 0.5..0.75 -> context.getString(R.string.quiz_end_just)
            else -> context.getString(R.string.quiz_end_fail)
        }
        val text = context.getString(
            R.string.quiz_end, quizFailedItemModel.nbQuestions,
            rank, scoreString
        )

        holder.description.text = text
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * The flag and the list are set before a single full rebind, so rows never mix a new list with
     * an old premium flag.
     */
    fun setDataList(isUserPremium: Boolean, list: List<QuizFailedItemModel>) {
        this.isUserPremium = isUserPremium
        dataList = list

        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onQuizItemClicked(quizFailedItemModel: QuizFailedItemModel)
    }
}
