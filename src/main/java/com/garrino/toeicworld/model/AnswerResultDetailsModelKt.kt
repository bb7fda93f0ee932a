@file:JvmName("AnswerResultDetailsModelKt")

package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.answer.Answer

/**
 * Declared return type hides isSelected; callers must cast to AnswerResultDetailsModel to read it.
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
