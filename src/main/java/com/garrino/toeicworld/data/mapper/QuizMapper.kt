/*
 * Converts core-library quiz records into domain Quiz objects for one user. It takes the first
 * category as the quiz's category, translates the library status into Quiz.Status, and sets
 * premium access from a metadata column. The list mapper applies the single mapper to each record,
 * keeping input order.
 */
package com.garrino.toeicworld.data.mapper

import com.garrino.learning.core.data.QuizDataBase
import com.garrino.learning.core.data.common.Status
import com.garrino.toeicworld.data.equalsIgnoreCase
import com.garrino.toeicworld.domain.quiz.Quiz

private const val META_ACCESS_TYPE = "meta_access_type"
private const val PREMIUM = "Payant"

/**
 * The record must have at least one category, because categories[0] throws on an empty list.
 */
fun quizMapper(userId: Int, quizDataBase: QuizDataBase) = Quiz(
        quizDataBase.id,
        quizDataBase.name,
        quizDataBase.categories[0].id,
        quizDataBase.categories[0].name,
        quizDataBase.questionCount,
        isPremiumAccess(quizDataBase),
        when(quizDataBase.getStatus(userId)) {
            Status.NOT_DEFINED -> Quiz.Status.NOT_DEFINED
            Status.END -> Quiz.Status.END
            Status.PROGRESS -> Quiz.Status.PROGRESS
            Status.READY -> Quiz.Status.READY
        },
        quizDataBase.score,
        quizDataBase.totalScore,
        quizDataBase.getCurrentScore(userId),
        quizDataBase.getCurrentQuestionId(userId)
)

fun quizListMapper(userId: Int, quizDataBaseList: List<QuizDataBase>): List<Quiz> {
    val list: MutableList<Quiz> = mutableListOf()

    quizDataBaseList.forEach { quizDataBase ->
        list.add(quizMapper(userId, quizDataBase))
    }

    return list
}

/**
 * Premium when the meta_access_type column equals "Payant", ignoring case; the cast throws if the
 * column holds a non-null value that is not a String.
 */
fun isPremiumAccess(quizDatabaseEntity: QuizDataBase): Boolean {
    return PREMIUM.equalsIgnoreCase(quizDatabaseEntity.getColumn(META_ACCESS_TYPE) as String?)
}
