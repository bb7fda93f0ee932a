/*
 * Groups stored score rows by quiz id, then returns one QuizScore per requested id in quizIds
 * order, each with its scores sorted by date.
 */
package com.garrino.toeicworld.data.mapper

import com.garrino.learning.core.data.QuizDataBase
import com.garrino.toeicworld.data.entity.QuizScoreEntity
import com.garrino.toeicworld.domain.user.QuizScore
import com.garrino.toeicworld.domain.user.Score
import java.util.Date

/**
 * Ids in quizIds that have no rows are skipped, rows whose quiz id is absent from quizIds are
 * dropped, and a repeated id adds the same QuizScore twice.
 */
fun quizScoreListMapper(quizScoreEntityList: List<QuizScoreEntity>, quizIds: IntArray): List<QuizScore> {
    val quizScoreMap: MutableMap<Int, QuizScore> = HashMap()

    quizScoreEntityList.forEach { quizScoreEntity ->
        if (quizScoreMap.containsKey(quizScoreEntity.quizId)) {
            // createdAt holds seconds and is widened to Long before multiplying, so 1500000000
            // becomes 1500000000000 ms without Int overflow; each Score keeps [score, scoreMax].
            quizScoreMap[quizScoreEntity.quizId]?.scores?.add(Score(Date(quizScoreEntity.createdAt.toLong() * 1000),
                    floatArrayOf(quizScoreEntity.score, quizScoreEntity.scoreMax)))
        }
        else {
            // The QuizDataBase is built from the id alone, and the QuizScore takes its name from
            // it.
            val quizDataBase = QuizDataBase(quizScoreEntity.quizId)
            val quizScore = QuizScore(quizDataBase.id, quizDataBase.name, arrayListOf(Score(Date(quizScoreEntity.createdAt.toLong() * 1000),
                    floatArrayOf(quizScoreEntity.score, quizScoreEntity.scoreMax))))
            quizScoreMap[quizScoreEntity.quizId] = quizScore
        }
    }

    val quizScoreList: MutableList<QuizScore> = mutableListOf()

    quizIds.forEach { quizId ->
        if (quizScoreMap.containsKey(quizId)) {
            val scores = quizScoreMap[quizId]?.scores
            if ((scores?.size ?: 0) > 1) {
                scores?.sortBy { score -> score.createAt }
            }
            quizScoreMap[quizId]?.let { quizScoreList.add(it) }
        }
    }

    return quizScoreList
}
