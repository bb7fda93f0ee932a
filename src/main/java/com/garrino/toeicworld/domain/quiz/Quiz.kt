/*
 * Describes a quiz for a user: its category, question count, premium flag, progress status, scores
 * and the id of the current question.
 */
package com.garrino.toeicworld.domain.quiz

import com.garrino.toeicworld.domain.EntityLearning
import com.garrino.toeicworld.domain.question.Question

class Quiz(
    id: Int,
    val name: String,
    val categoryId: Int,
    val categoryName: String,
    val nbQuestions: Int,
    val isPremiumAccess: Boolean,
    val status: Status,
    val score: Float,
    val totalScore: Float,
    val currentScore: Float,
    val currentQuestionId: Int) : EntityLearning(id) {

    enum class Status {
        NOT_DEFINED,
        READY,
        PROGRESS,
        END
    }

    /**
     * Both start null and are filled in after construction, not by the constructor.
     */
    var questionList: List<Question>? = null
    var quizNext: Quiz? = null
}
