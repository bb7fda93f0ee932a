/*
 * Maps a domain Answer to a result-screen model that adds whether the user selected it to the
 * plain answer fields.
 */
package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.answer.Answer

class AnswerResultDetailsModel(id: Int,
                               subQuestionId: Int,
                               text: String?,
                               isValid: Boolean,
                               val isSelected: Boolean,
                               placeholder: String?): AnswerDetailsModel(id, subQuestionId, text, isValid, placeholder)

/**
 * Declared to return the base type, so callers must cast the result to read isSelected.
 */
fun answerResultDetailsModelMapper(answer: Answer): AnswerDetailsModel {
    return AnswerResultDetailsModel(
            answer.id,
            answer.subQuestionId,
            answer.text,
            answer.isValid,
            answer.isSelected,
            answer.placeholder)
}
