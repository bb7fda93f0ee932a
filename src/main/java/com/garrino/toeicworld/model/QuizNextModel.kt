/*
 * Builds a small summary of a following quiz, holding what is needed to open or resume it, and
 * maps an absent quiz to null so callers can tell there is none.
 */
package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.quiz.Quiz

class QuizNextModel(id: Int,
                    val name: String,
                    val status: Quiz.Status,
                    val isPremium: Boolean,
                    val currentQuestionId: Int) : EntityLearningModel(id)

fun quizNextMapper(quiz: Quiz?): QuizNextModel? =
        if (quiz == null) {
            null
        } else {
            QuizNextModel(quiz.id,
                          quiz.name,
                          quiz.status,
                          quiz.isPremiumAccess,
                          quiz.currentQuestionId)
        }
