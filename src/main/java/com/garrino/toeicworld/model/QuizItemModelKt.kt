package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.quiz.Quiz

/**
 * Maps each quiz through quizItemMapper, preserving order; empty input gives an empty list.
 */
fun quizListItemMapper(quizList: Collection<Quiz>): List<QuizItemModel> =
        quizList.map { quiz -> quizItemMapper(quiz) }

/**
 * score, currentScore and totalScore pass through unchanged.
 */
fun quizItemMapper(quiz: Quiz): QuizItemModel =
        QuizItemModel(quiz.id,
                      quiz.name,
                      quiz.categoryId,
                      quiz.categoryName,
                      quiz.totalScore.toInt(),
                      quiz.status,
                      quiz.isPremiumAccess,
                      quiz.currentScore,
                      quiz.score,
                      quiz.totalScore,
                      quiz.currentQuestionId)
