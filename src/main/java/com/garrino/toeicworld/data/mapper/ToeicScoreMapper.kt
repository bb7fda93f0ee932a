/*
 * Turns stored TOEIC results into ToeicScore objects that hold seven [score, maximum] pairs, one
 * per test part. The details mapper adds part names from a category list. The list mapper stamps
 * each result with its date and orders the results oldest first.
 */
package com.garrino.toeicworld.data.mapper

import com.garrino.learning.core.data.CategoryDataBase
import com.garrino.toeicworld.data.entity.ToeicScoreEntity
import com.garrino.toeicworld.domain.user.ToeicScore
import java.util.Date

/**
 * Each array is [score, maximum] for one part, in order from part 1 to part 7.
 */
fun toeicScoreMapper(toeicScoreEntity: ToeicScoreEntity): ToeicScore =
        ToeicScore(toeicScoreEntity.quizId,
                floatArrayOf(toeicScoreEntity.scorePart1, toeicScoreEntity.scoreMaxPart1),
                floatArrayOf(toeicScoreEntity.scorePart2, toeicScoreEntity.scoreMaxPart2),
                floatArrayOf(toeicScoreEntity.scorePart3, toeicScoreEntity.scoreMaxPart3),
                floatArrayOf(toeicScoreEntity.scorePart4, toeicScoreEntity.scoreMaxPart4),
                floatArrayOf(toeicScoreEntity.scorePart5, toeicScoreEntity.scoreMaxPart5),
                floatArrayOf(toeicScoreEntity.scorePart6, toeicScoreEntity.scoreMaxPart6),
                floatArrayOf(toeicScoreEntity.scorePart7, toeicScoreEntity.scoreMaxPart7))

/**
 * The category list must hold at least seven entries in part order, where index i names part i+1;
 * a shorter list throws an IndexOutOfBoundsException.
 */
fun toeicScoreDetailsMapper(categoryDataBaseList: List<CategoryDataBase>, toeicScoreEntity: ToeicScoreEntity): ToeicScore {
    val toeicScore = toeicScoreMapper(toeicScoreEntity)

    toeicScore.namePart1 = categoryDataBaseList[0].name
    toeicScore.namePart2 = categoryDataBaseList[1].name
    toeicScore.namePart3 = categoryDataBaseList[2].name
    toeicScore.namePart4 = categoryDataBaseList[3].name
    toeicScore.namePart5 = categoryDataBaseList[4].name
    toeicScore.namePart6 = categoryDataBaseList[5].name
    toeicScore.namePart7 = categoryDataBaseList[6].name

    return toeicScore
}

fun toeicScoreListMapper(toeicScoreEntityList: List<ToeicScoreEntity>): List<ToeicScore> {
    val toeicScoreList: MutableList<ToeicScore> = mutableListOf()

    toeicScoreEntityList.forEach { toeicScore ->
        val score = toeicScoreMapper(toeicScore)
        // createdAt holds seconds, so multiplying by 1000 gives the milliseconds that Date
        // expects.
        score.createAt = Date(toeicScore.createdAt.toLong() * 1000)
        toeicScoreList.add(score)
    }

    // Sorts in ascending createAt order, and results with equal dates keep their input order.
    if (toeicScoreList.size > 1) {
        toeicScoreList.sortBy { score -> score.createAt }
    }

    return toeicScoreList
}
