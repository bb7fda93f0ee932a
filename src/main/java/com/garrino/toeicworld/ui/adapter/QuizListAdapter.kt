/*
 * Binds a list of QuizItemModel rows, each showing a title built from the category and name, a
 * description chosen from the quiz status and premium flags, and a download button. For premium
 * users, every bind asks GetDownloadInfo for the quiz's download status on the IO scheduler and
 * applies the answer on the main thread. Depending on that answer or a tap, it may also register
 * an AssetManager callback that updates the row while a download runs. Two weak maps keyed by view
 * holder remember the quiz last bound to a holder and its pending request, so a reused holder
 * first unbinds the old callback and disposes the old request. setDataList supplies both the items
 * and the premium flag; the click listener is optional.
 */
package com.garrino.toeicworld.ui.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garrino.asset.manager.AssetManager
import com.garrino.asset.manager.DownloadCallback
import com.garrino.toeicworld.R
import com.garrino.toeicworld.domain.quiz.Quiz
import com.garrino.toeicworld.domain.quiz.QuizDownloadInfo
import com.garrino.toeicworld.domain.quiz.interactor.GetDownloadInfo
import com.garrino.toeicworld.model.QuizItemModel
import com.garrino.toeicworld.ui.adapter.holder.QuizViewHolder
import com.garrino.toeicworld.utils.log
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.math.BigDecimal
import java.math.MathContext
import java.util.WeakHashMap

/**
 * Log tag used when a download status is unknown or the download-info request fails.
 */
private const val TAG = "QuizListAdapter"

/**
 * Adapter to show quizzes list.
 * Lists quizzes. For premium users, each bind also loads the quiz's download status in the
 * background and shows it on the row's download button.
 */
class QuizListAdapter(private val getDownloadInfo: GetDownloadInfo) : RecyclerView.Adapter<QuizViewHolder>() {

    /**
     * Row taps and download taps both hand the listener the QuizItemModel bound to that row.
     */
    interface OnItemClickListener {
        fun onQuizItemClicked(quizItemModel: QuizItemModel)
        fun onDownloadItemClicked(quizItemModel: QuizItemModel)
    }

    /**
     * Stays null until setOnItemClickListener is called; while null, row taps do nothing, and
     * download taps do nothing even for premium users, since the download branch runs inside the
     * listener check.
     */
    private var onItemClickListener: OnItemClickListener? = null

    private var dataList: List<QuizItemModel> = emptyList()

    /**
     * Set together with the list; decides whether premium quizzes show their stored progress and
     * whether download status is loaded and download callbacks are bound.
     */
    private var isUserPremium = false

    /**
     * Quiz last bound to each holder, read on the next bind to unbind that quiz id from
     * AssetManager; weak keys let discarded holders drop out of the map.
     */
    private val targetToBind: WeakHashMap<QuizViewHolder, QuizItemModel> = WeakHashMap()
    /**
     * Pending GetDownloadInfo subscription per holder, stored in onSubscribe and removed on
     * success or error; disposing it on rebind keeps an answer for the old quiz from painting the
     * reused row.
     */
    private val targetToDisposable: WeakHashMap<QuizViewHolder, Disposable> = WeakHashMap()

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Replaces list and premium flag together and redraws every row, as no per-item diff is
     * computed.
     */
    fun setDataList(isUserPremium: Boolean, list: List<QuizItemModel>) {
        this.isUserPremium = isUserPremium
        this.dataList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizViewHolder {

        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_quiz, parent, false)

        return QuizViewHolder(v)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: QuizViewHolder,
                                  position: Int) {
        val quizItemModel = dataList[position]
        // A reused holder may still have an AssetManager callback registered for the quiz it
        // showed before; unbinding that id stops those updates from reaching this row.
        val quizItemModelBind = targetToBind[holder]
        if (quizItemModelBind != null) {
            AssetManager.unbindDownload(quizItemModelBind.id)
        }
        targetToBind[holder] = quizItemModel
        // Cancels a download-info request still pending from this holder's previous bind; with no
        // entry, nothing is disposed.
        targetToDisposable[holder]?.dispose()

        val context = holder.itemView.context

        // The category name needs at least one ':', otherwise parts[1] throws; the second
        // ':'-separated segment, trimmed, goes into the title, e.g. "Part 5: Grammar" gives
        // "Grammar".
        val parts = quizItemModel.categoryName.split(":")
        holder.title.text = holder.itemView.context.getString(
            R.string.quiz_title,
            parts[1].trim(),
            quizItemModel.name
        )

        // For premium users a tap disables the button, so it takes no second tap until onStop or a
        // rebind with FAILED or START status enables it, and registers the progress callback
        // before the listener is told.
        holder.download.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClickListener?.let {
                    if (isUserPremium) {
                        holder.download.isEnabled = false
                        bindDownload(context, quizItemModel, holder)
                    }
                    it.onDownloadItemClicked(quizItemModel)
                }

            }
        })

        // Description text and premium markers are set synchronously here; the download button is
        // only changed once the request below completes.
        updateStatusQuiz(holder, quizItemModel, context)
        if (isUserPremium) {
            // Reads this quiz's stored download status off the main thread; results are observed
            // on the main thread because they change views.
            getDownloadInfo.buildUseCaseSingle(quizItemModel.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<QuizDownloadInfo> {
                    override fun onSubscribe(d: Disposable) {
                        targetToDisposable[holder] = d
                    }

                    override fun onSuccess(downloadInfo: QuizDownloadInfo) {
                        targetToDisposable.remove(holder)
                        // FAILED and START both leave an enabled, start-tinted button; RUNNING
                        // registers the live callback and shows the reported progress until
                        // AssetManager sends more; SUCCESS shows a disabled, success-tinted
                        // button.
                        when (downloadInfo.status) {
                            QuizDownloadInfo.Status.FAILED,
                            QuizDownloadInfo.Status.START -> {
                                holder.download.isEnabled = true
                                holder.download.setColorFilter(ContextCompat.getColor(context, R.color.download_start),
                                    PorterDuff.Mode.SRC_IN)
                                holder.download.visibility = View.VISIBLE
                                holder.progressDownload.visibility = View.GONE
                            }
                            QuizDownloadInfo.Status.RUNNING -> {
                                bindDownload(context, quizItemModel, holder)
                                holder.download.visibility = View.GONE
                                holder.progressDownload.visibility = View.VISIBLE
                                holder.progressDownload.progress = downloadInfo.progress
                            }
                            QuizDownloadInfo.Status.SUCCESS -> {
                                holder.download.isEnabled = false
                                holder.download.visibility = View.VISIBLE
                                holder.download.setColorFilter(ContextCompat.getColor(context, R.color.download_success),
                                    PorterDuff.Mode.SRC_IN)
                                holder.progressDownload.visibility = View.GONE
                            }
                            else -> {
                                // Any other status only logs and leaves the download views as the
                                // previous bind left them.
                                log(TAG, IllegalArgumentException("Status don't know"))
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        targetToDisposable.remove(holder)
                        log(TAG, e)
                    }

                })
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClickListener?.onQuizItemClicked(quizItemModel)
            }
        })
    }

    /**
     * Manage status quiz
     */
    private fun updateStatusQuiz(
        holder: QuizViewHolder,
        quizItemModel: QuizItemModel,
        context: Context
    ) {
        var status: Quiz.Status = quizItemModel.status

        if (quizItemModel.isPremium) {
            managePremium(context, holder, isUserPremium)
        } else {
            manageFree(context, holder)
        }

        // A premium quiz seen by a non-premium user always shows just the question count, whatever
        // progress is stored for it.
        if(quizItemModel.isPremium && !isUserPremium){
            status = Quiz.Status.NOT_DEFINED
        }

        // Statuses other than PROGRESS, END, READY and NOT_DEFINED leave the description text
        // unchanged.
        when (status) {
            Quiz.Status.PROGRESS ->
                manageProgress(context, holder, quizItemModel)
            Quiz.Status.END ->
                manageEnd(context, holder, quizItemModel)
            Quiz.Status.READY,
            Quiz.Status.NOT_DEFINED ->
                manageDefault(context, holder, quizItemModel)
            else -> { /* Nothing */
            }
        }
    }

    /**
     * Manage display if is premium
     */
    private fun managePremium(
        context: Context,
        holder: QuizViewHolder,
        isPremium: Boolean
    ) {
        // Premium rows tint the description; premium users see the premiumBeforeText marker,
        // others see the premium marker, and the other one is hidden.
        holder.description.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.colorQuizPremium
            )
        )
        if (isPremium){
            holder.premiumBeforeText.visibility = View.VISIBLE
            holder.premium.visibility = View.GONE
        } else{
            holder.premium.visibility = View.VISIBLE
            holder.premiumBeforeText.visibility = View.GONE
        }

    }

    /**
     * Manage display if is free
     */
    private fun manageFree(context: Context,
                                  holder: QuizViewHolder) {

        // Free rows reset title and description colours and hide both premium markers, undoing any
        // premium styling from a previous bind.
        holder.title.setTextColor(ContextCompat.getColor(context,
            R.color.colorQuizTitleColor))

        holder.description.setTextColor(ContextCompat.getColor(context,
            R.color.colorQuizDescriptionColor))

        holder.premium.visibility = View.GONE
        holder.premiumBeforeText.visibility = View.GONE
    }

    /**
     * Manage display if status is default
     * Even if it's not initialised
     */
    private fun manageDefault(context: Context,
                              holder: QuizViewHolder,
                              quizItemModel: QuizItemModel) {
        holder.description.text = context.getString(R.string.nb_questions,
            quizItemModel.nbQuestions)
    }

    /**
     * Manage display if status is progress
     */
    private fun manageProgress(context: Context,
                               holder: QuizViewHolder,
                               quizItemModel: QuizItemModel) {
        holder.description.text = context.getString(R.string.nb_questions_progress,
            quizItemModel.nbQuestions)
    }

    /**
     * Manage display if status is end
     */
    private fun manageEnd(context: Context,
                          holder: QuizViewHolder,
                          quizItemModel: QuizItemModel) {
        // MathContext(2) rounds each score to two significant digits before printing, e.g. 7.0
        // prints "7" after stripTrailingZeros, 12.5 rounds half-up to "13", and 990 prints "990"
        // because toPlainString avoids exponent form.
        val currentScore = BigDecimal(quizItemModel.currentScore.toDouble(), MathContext(2))
        val totalScore = BigDecimal(quizItemModel.totalScore.toDouble(), MathContext(2))
        // Bands: a ratio of exactly 1 is perfect, above 0.75 is good, 0.5–0.75 is just, and any
        // other ratio gets the fail text. For example, 15/20 = 0.75 gives "just".
        val ratio = (quizItemModel.currentScore / quizItemModel.totalScore).toFloat()
        // The band is chosen from the unrounded scores, not from the rounded figures printed in
        // the score text.
        val stringEnd = when {
            ratio == 1F -> context.getString(R.string.quiz_end_perfect) // perfect
            ratio > 0.75 -> context.getString(R.string.quiz_end_good) // good
            ratio in 0.5..0.75 -> context.getString(R.string.quiz_end_just) // just
            else -> context.getString(R.string.quiz_end_fail)
        }
        val stringScore = context.getString(R.string.score,
            currentScore.stripTrailingZeros().toPlainString(),
            totalScore.stripTrailingZeros().toPlainString())

        // The description combines the question count, the band text and the score text.
        holder.description.text = context.getString(R.string.quiz_end, quizItemModel.nbQuestions,
            stringEnd, stringScore)
    }

    /**
     * Registers callbacks with AssetManager for this quiz id; they capture the holder and change
     * its views directly, which is why onBindViewHolder unbinds the stored id when the holder is
     * reused.
     */
    private fun bindDownload(context: Context, quizItemModel: QuizItemModel,
                             holder: QuizViewHolder) {
        AssetManager.bindDownload(quizItemModel.id, object : DownloadCallback {
            override fun onStart() {
                holder.download.visibility = View.GONE
                holder.progressDownload.visibility = View.VISIBLE
            }

            // A stopped download returns the row to the startable state, re-enabling the button
            // that the tap disabled.
            override fun onStop() {
                holder.download.isEnabled = true
                holder.download.setColorFilter(ContextCompat.getColor(context, R.color.download_start),
                    PorterDuff.Mode.SRC_IN)
                holder.download.visibility = View.VISIBLE
                holder.progressDownload.visibility = View.GONE
            }

            // Completion shows the success tint and hides the progress bar.
            override fun onSuccess() {
                holder.download.setColorFilter(ContextCompat.getColor(context, R.color.download_success),
                    PorterDuff.Mode.SRC_IN)
                holder.download.visibility = View.VISIBLE
                holder.progressDownload.visibility = View.GONE
            }

            // Each progress update hides the button and moves the progress bar to the given value.
            override fun onProgress(progress: Int) {
                holder.download.visibility = View.GONE
                holder.progressDownload.visibility = View.VISIBLE
                holder.progressDownload.progress = progress
            }

        })
    }

}
