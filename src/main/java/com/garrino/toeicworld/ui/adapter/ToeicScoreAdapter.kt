/*
 * Shows a list of saved TOEIC score records, one row per record, each with a date, a combined
 * score, listening and reading scores, and two progress bars. The host supplies records through
 * setDataList and registers a listener for the previous, next and details buttons.
 * onBindViewHolder attaches click handlers only when a listener is already set, so the listener
 * must be registered before rows bind.
 */
package com.garrino.toeicworld.ui.adapter

import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.garrino.toeicworld.R
import com.garrino.toeicworld.data.utils.getScoreListening
import com.garrino.toeicworld.data.utils.getScoreReading
import com.garrino.toeicworld.model.ToeicScoreModel
import com.garrino.toeicworld.ui.adapter.holder.ToeicScoreViewHolder

class ToeicScoreAdapter : RecyclerView.Adapter<ToeicScoreViewHolder>() {

    /**
     * Replaced as a whole by setDataList. It starts empty, so getItemCount returns zero before any
     * data arrives.
     */
    private var dataList: List<ToeicScoreModel> = emptyList()

    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Previous and next carry no position, so the host must track which record is current. Details
     * receives the bound record's quizId.
     */
    interface OnItemClickListener {
        fun onPrevious()
        fun onNext()
        fun onDetails(quizId: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToeicScoreViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_toeic_score, parent, false)
        return ToeicScoreViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ToeicScoreViewHolder, position: Int) {
        val item = dataList[position]
        holder.toeicScoreDate.text = item.date

        // A single record is both first and last, so both arrows are hidden. With three records,
        // position 0 hides previous, position 2 hides next and position 1 shows both. INVISIBLE
        // keeps the arrows' space, so the layout does not shift.
        if (position == 0 && position == itemCount - 1) {
            holder.buttonPrevious.visibility = View.INVISIBLE
            holder.buttonNext.visibility = View.INVISIBLE
        } else if (position == 0) {
            holder.buttonPrevious.visibility = View.INVISIBLE
            holder.buttonNext.visibility = View.VISIBLE
        } else if (position == itemCount - 1) {
            holder.buttonPrevious.visibility = View.VISIBLE
            holder.buttonNext.visibility = View.INVISIBLE
        } else {
            holder.buttonPrevious.visibility = View.VISIBLE
            holder.buttonNext.visibility = View.VISIBLE
        }

        // Handlers are attached only if a listener exists at bind time. Rows bound earlier get
        // none until they are bound again.
        onItemClickListener?.also {
            holder.buttonPrevious.setOnClickListener { _ -> it.onPrevious() }
            holder.buttonNext.setOnClickListener { _ -> it.onNext() }
            holder.buttonDetails.setOnClickListener { _ -> it.onDetails(item.quizId) }
        }

        // The ratio of score to section maximum is a Float, so 50 of 100 gives 0.5.
        // getScoreListening turns it into a result read as two values at indices 0 and 1.
        val percentListening = item.scoreListening / item.scoreListeningMax
        val scoreListening = percentListening.getScoreListening()

        val percentReading = item.scoreReading / item.scoreReadingMax
        val scoreReading = percentReading.getScoreReading()

        // The total adds the two sections index by index: each formatted value is the listening
        // value plus the reading value at the same index.
        holder.toeicScore.text = holder.itemView.context.getString(R.string.score_toeic, scoreListening[0] + scoreReading[0], scoreListening[1] + scoreReading[1])
        holder.toeicScoreListening.text = holder.itemView.context.getString(R.string.score_toeic, scoreListening[0], scoreListening[1])
        holder.toeicScoreReading.text = holder.itemView.context.getString(R.string.score_toeic, scoreReading[0], scoreReading[1])

        // Given only an end value, ObjectAnimator takes its start from the view's current progress
        // and calls setProgress through the property name over 750 ms. Zero or below is set
        // directly, with no animation.
        if (percentListening > 0) {
            ObjectAnimator.ofFloat(holder.resultProgressListening, "progress", percentListening).apply {
                duration = 750
                interpolator = LinearInterpolator()
                start()
            }
        } else {
            holder.resultProgressListening.setProgress(percentListening)
        }

        if (percentReading > 0) {
            ObjectAnimator.ofFloat(holder.resultProgressReading, "progress", percentReading).apply {
                duration = 750
                interpolator = LinearInterpolator()
                start()
            }
        } else {
            holder.resultProgressReading.setProgress(percentReading)
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row, which restarts their progress animations.
     */
    fun setDataList(list: List<ToeicScoreModel>) {
        this.dataList = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }
}
