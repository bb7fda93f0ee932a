/*
 * Summarises ToeicScore records into listening and reading totals with their maximums. When
 * mapping a list, it also formats each record's creation time as a localized day label.
 */
package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.user.ToeicScore
import java.text.SimpleDateFormat
import java.util.Locale

class ToeicScoreModel(val quizId: Int,
                      val scoreListening: Float,
                      val scoreListeningMax: Float,
                      val scoreReading: Float,
                      val scoreReadingMax: Float) {
    /**
     * Stays null unless set, as toeicScoreModelListMapper does for each item.
     */
    var date: String? = null
}

fun toeicScoreModelMapper(toeic: ToeicScore): ToeicScoreModel {
    // Parts 1 to 4 count as listening and 5 to 7 as reading, as in toeicScoreDetailsModelMapper,
    // but raw sums are kept rather than ratios.
    val score = toeic.scorePart1[0] + toeic.scorePart2[0] + toeic.scorePart3[0] + toeic.scorePart4[0]
    val maxScore = toeic.scorePart1[1] + toeic.scorePart2[1] + toeic.scorePart3[1] + toeic.scorePart4[1]
    val scoreReading = toeic.scorePart5[0] + toeic.scorePart6[0] + toeic.scorePart7[0]
    val scoreReadingMax = toeic.scorePart5[1] + toeic.scorePart6[1] + toeic.scorePart7[1]
    return ToeicScoreModel(
        toeic.quizId,
        score,
        maxScore,
        scoreReading,
        scoreReadingMax
    )
}

fun toeicScoreModelListMapper(toeicScoreList: List<ToeicScore>): List<ToeicScoreModel> {
    val result = ArrayList<ToeicScoreModel>(toeicScoreList.size)
    // One formatter is reused for the whole list; its pattern gives weekday, day and month name in
    // the default locale, with no year or time.
    val format = SimpleDateFormat("EEEE dd MMMM", Locale.getDefault())
    for (toeicScore in toeicScoreList) {
        val toeicScoreModel = toeicScoreModelMapper(toeicScore)
        toeicScoreModel.date = format.format(toeicScore.createAt)
        result.add(toeicScoreModel)
    }
    return result
}
