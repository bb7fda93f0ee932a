/*
 * Aggregates stored quiz results into a Progress of overall, reading and listening ratios, summing
 * score and scoreTotal separately for entries of the reading part and of the listening part.
 */
package com.garrino.toeicworld.data.mapper

import com.garrino.toeicworld.data.entity.QuizProgressEntity
import com.garrino.toeicworld.data.utils.TOEIC_PART_LISTENING_ID
import com.garrino.toeicworld.data.utils.TOEIC_PART_READING_ID
import com.garrino.toeicworld.domain.user.Progress

fun progressMapper(quizProgressEntityList: List<QuizProgressEntity>): Progress {
    var quizReadingScore = 0f
    var quizListeningScore = 0f
    var quizReadingScoreMax = 0f
    var quizListeningScoreMax = 0f
    quizProgressEntityList.forEach {
        // Entries whose parentId is neither part id are skipped and count toward no ratio.
        when (it.parentId) {
            TOEIC_PART_READING_ID -> {
                quizReadingScore += it.score
                quizReadingScoreMax += it.scoreTotal
            }
            TOEIC_PART_LISTENING_ID -> {
                quizListeningScore += it.score
                quizListeningScoreMax += it.scoreTotal
            }
        }
    }

    // Each ratio is score over maximum; for example reading 30 of 40 gives 0.75, and a part with
    // no entries divides 0f by 0f, which gives NaN in Float arithmetic.
    return Progress(
        overall = (quizReadingScore + quizListeningScore) / (quizReadingScoreMax + quizListeningScoreMax),
        reading = quizReadingScore / quizReadingScoreMax,
        listening = quizListeningScore / quizListeningScoreMax
    )
}
