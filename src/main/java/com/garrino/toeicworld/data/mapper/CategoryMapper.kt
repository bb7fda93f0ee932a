/*
 * Builds a Category for a child category, taking parentId and parentName from the parent, summing
 * its quizzes' scores into question counts and counting the quizzes this user has finished
 * (Status.END).
 */
package com.garrino.toeicworld.data.mapper

import com.garrino.learning.core.data.CategoryDataBase
import com.garrino.learning.core.data.common.Status
import com.garrino.toeicworld.domain.category.Category

fun categoryMapper(userId: Int, categoryParentDataBase: CategoryDataBase, categoryDataBase: CategoryDataBase): Category {
    var totalScore = 0
    var premiumScore = 0
    // Each quiz's totalScore is truncated to Int before it is added; a quiz that isPremiumAccess
    // flags adds its score to both sums, so premiumScore is the premium share of totalScore.
    categoryDataBase.quizzes.forEach {
        totalScore += it.totalScore.toInt()
        if (isPremiumAccess(it)) {
            premiumScore += it.totalScore.toInt()
        }
    }

    return Category(
        id = categoryDataBase.id,
        parentId = categoryParentDataBase.id,
        parentName = categoryParentDataBase.name,
        name = categoryDataBase.name,
        nbQuestions = totalScore,
        nbQuestionsPremium = premiumScore,
        nbQuizzes = categoryDataBase.nbQuizDeep,
        nbQuizzesDone = categoryDataBase.getNbQuizzesStatus(userId, Status.END)
    )
}
