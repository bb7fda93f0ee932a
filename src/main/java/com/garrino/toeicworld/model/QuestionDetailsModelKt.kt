@file:JvmName("QuestionDetailsModelKt")

package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.question.Question

/**
 * The same result flag goes to every sub-question, and list order follows subQuestionList.
 */
fun questionDetailsMapper(result: Boolean, question: Question): QuestionDetailsModel {
    val subQuestions = mutableListOf<SubQuestionDetailsModel>()

    // Order is kept so subQuestionDetailsList lines up with the source sub-questions.
    question.subQuestionList.forEach { subQuestion ->
        subQuestions.add(subQuestionDetailsModelMapper(result, subQuestion))
    }
    val imageId = question.imageId
    val audioId = question.audioId
    return QuestionDetailsModel(question.id,
            question.type,
            subQuestions,
            question.explanation,
            imageId,
            audioId,
            question.articleListId)
}
