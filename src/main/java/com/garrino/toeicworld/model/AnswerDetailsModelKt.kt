@file:JvmName("AnswerDetailsModelKt")

package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.answer.Answer

/**
 * Copies fields one-to-one; no null checks on text or placeholder.
 */
fun answerDetailsModelMapper(answer: Answer): AnswerDetailsModel {
    return AnswerDetailsModel(
            answer.id,
            answer.subQuestionId,
            answer.text,
            answer.isValid,
            answer.placeholder)
}
