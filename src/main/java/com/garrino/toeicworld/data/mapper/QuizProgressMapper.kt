/*
 * Builds a QuizProgressEntity that links a quiz to a parent category id and stores the given
 * user's current score against the quiz's total score.
 */
package com.garrino.toeicworld.data.mapper

import com.garrino.learning.core.data.CategoryDataBase
import com.garrino.learning.core.data.QuizDataBase
import com.garrino.toeicworld.data.entity.QuizProgressEntity

fun quizProgressMapper(userId: Int, categoryParentDataBase: CategoryDataBase, quizDataBase: QuizDataBase) =
        QuizProgressEntity(
                quizDataBase.id,
                categoryParentDataBase.id,
                quizDataBase.getCurrentScore(userId),
                quizDataBase.totalScore
        )
