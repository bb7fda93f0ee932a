package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.quiz.Quiz

/**
 * Throws if the quiz's questionList is null; a null quizNext stays null.
 */
fun quizResultMapper(quiz: Quiz):QuizResultModel =
        QuizResultModel(quiz.id,
                        quiz.currentScore,
                        quiz.totalScore,
                        quiz.score,
                        questionResultListItemMapper(quiz.questionList!!),
                        quizNextMapper(quiz.quizNext))
