/*
 * Builds a presentation model from a domain Answer by copying its fields; the class is open, so
 * the result variant extends it with selection state.
 */
package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.answer.Answer

open class AnswerDetailsModel(
        id: Int,
        val subQuestionId: Int,
        val text: String?,
        val isValid: Boolean,
        val placeholder: String?): EntityLearningModel(id)

fun answerDetailsModelMapper(answer: Answer): AnswerDetailsModel {
    return AnswerDetailsModel(
            answer.id,
            answer.subQuestionId,
            answer.text,
            answer.isValid,
            answer.placeholder)
}
