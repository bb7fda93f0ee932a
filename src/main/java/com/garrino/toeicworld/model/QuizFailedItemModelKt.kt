package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.quiz.Quiz

/**
 * Copies each quiz field for field in input order; an empty collection yields an empty list.
 */
fun quizFailedListItemMapper(quizList: Collection<Quiz>): List<QuizFailedItemModel> =
        quizList.map { quiz ->
            QuizFailedItemModel(quiz.id,
                                quiz.name,
                                quiz.categoryId,
                                quiz.categoryName,
                                quiz.nbQuestions,
                                quiz.isPremiumAccess,
                                quiz.currentScore,
                                quiz.totalScore)
        }
