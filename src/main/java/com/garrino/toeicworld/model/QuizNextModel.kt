package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.quiz.Quiz

/**
 * Summary of the following quiz, held by QuizResultModel; not Parcelable.
 */
class QuizNextModel(id: Int,
                    val name: String,
                    val status: Quiz.Status,
                    val isPremium: Boolean,
                    val currentQuestionId: Int) : EntityLearningModel(id)
