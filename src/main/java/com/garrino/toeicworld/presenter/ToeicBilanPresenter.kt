/*
 * Builds the results breakdown of a TOEIC test. It fetches the questions for a user and test id,
 * then turns them into one flat list of section headers, part headers and per-question items with
 * summed scores for renderBilan. initialize sets the view, shows loading and starts the fetch, and
 * the questions come back to showInView on the main thread. The Context only resolves header
 * labels, and a tapped item is handed back to the view through onQuestionResultClicked.
 */
package com.garrino.toeicworld.presenter

import android.content.Context
import com.garrino.toeicworld.R
import com.garrino.toeicworld.data.utils.isPartReading
import com.garrino.toeicworld.domain.question.Question
import com.garrino.toeicworld.domain.quiz.interactor.GetQuestionList
import com.garrino.toeicworld.model.PartModel
import com.garrino.toeicworld.model.QuestionResultItemModel
import com.garrino.toeicworld.model.SectionModel
import com.garrino.toeicworld.model.questionResultMapper
import com.garrino.toeicworld.view.ToeicBilanView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ToeicBilanPresenter(
        private val context: Context,
        private val getQuestionList: GetQuestionList
) : BasePresenter<Collection<Question>>() {

    fun initialize(view: ToeicBilanView, userId: Int, id: Int) {
        this.view = view
        this.showViewLoading()
        this.getQuestionList(userId, id)
    }

    private fun getQuestionList(userId: Int, id: Int) {
        getQuestionList.buildUseCaseSingle(userId, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultEntityObserver<Collection<Question>>())
    }

    fun onQuestionResultClicked(questionResultItemModel: QuestionResultItemModel) {
        if (view != null) {
            val toeicBilanView = view as ToeicBilanView
            toeicBilanView.renderQuestion(questionResultItemModel)
        }
    }

    /**
     * Questions are taken in the given order, and a new part header starts whenever the part id
     * changes, so they are expected to arrive grouped by part. Totals are written into a header
     * only when its part ends, or after the loop for the last one. Example: parts 1, 1, 5, where 5
     * is a reading part, give [Listening section, Part 1, q1, q2, Reading section, Part 5, q3].
     * Listening and Part 1 hold q1+q2, while Reading and Part 5 hold q3.
     */
    override fun showInView(content: Collection<Question>) {
        // Holds a mix of SectionModel, PartModel and mapped question entries, hence the Any
        // element type.
        val results = mutableListOf<Any>()
        var partPosition = 0
        var sectionPosition = 0
        var partId = -1
        var partScore = 0f
        var partMaxScore = 0f
        var sectionScore = 0f
        var sectionMaxScore = 0f
        var sectionNb = -1

        content.forEach{
            // A part change first closes the previous part. Once any question was added, results
            // has at least three entries, so the size check skips only the first question.
            if(it.part != partId) {
                //update previous part score
                if(results.size > 1) {
                    (results[sectionPosition] as SectionModel).score = sectionScore
                    (results[sectionPosition] as SectionModel).scoreMax = sectionMaxScore

                    (results[partPosition] as PartModel).score = partScore
                    (results[partPosition] as PartModel).scoreMax = partMaxScore
                }

                //set new part and section
                partId = it.part
                // sectionNb goes from -1 to 0 on the first part, whatever its kind, and to 1 on
                // the next part that isPartReading accepts. No third section is made, so every
                // later part stays under the second header.
                if ((partId.isPartReading() && sectionNb == 0)
                        || sectionNb == -1) {
                    sectionNb++
                    sectionPosition = results.size
                    results.add(SectionModel(getStringResourceSection(sectionNb)))
                    sectionScore = 0f
                    sectionMaxScore = 0f
                }
                partPosition = results.size
                results.add(PartModel(getStringResourcePart(partId)))
                partScore = 0f
                partMaxScore = 0f
            }
            partScore+= it.score
            partMaxScore += it.scoreMax
            sectionScore += it.score
            sectionMaxScore += it.scoreMax
            results.add(questionResultMapper(it))
        }

        //update last part score (there is none when no question came)
        if (results.isNotEmpty()) {
            (results[sectionPosition] as SectionModel).score = sectionScore
            (results[sectionPosition] as SectionModel).scoreMax = sectionMaxScore

            (results[partPosition] as PartModel).score = partScore
            (results[partPosition] as PartModel).scoreMax = partMaxScore
        }


        val toeicBilanView = view as ToeicBilanView
        toeicBilanView.renderBilan(results)
    }


    /**
     * Parts 1 to 7 each have their own label; any other id gets the error_part string.
     */
    private fun getStringResourcePart(part: Int): String {
        return when (part) {
            1 -> context.getString(R.string.toeic_bilan_part1)
            2 -> context.getString(R.string.toeic_bilan_part2)
            3 -> context.getString(R.string.toeic_bilan_part3)
            4 -> context.getString(R.string.toeic_bilan_part4)
            5 -> context.getString(R.string.toeic_bilan_part5)
            6 -> context.getString(R.string.toeic_bilan_part6)
            7 -> context.getString(R.string.toeic_bilan_part7)
            else -> context.getString(R.string.error_part)
        }
    }

    private fun getStringResourceSection(section: Int): String {
        return when (section) {
            0 -> context.getString(R.string.toeic_bilan_section_listening)
            else -> context.getString(R.string.toeic_bilan_section_reading)
        }
    }
}
