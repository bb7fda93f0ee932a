/*
 * Builds the detail model for one question, mapping each sub-question in its domain order and
 * passing the result flag down to every sub-question mapping.
 */
package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.question.Question

class QuestionDetailsModel(id: Int,
                           val type: Question.Type,
                           val subQuestionDetailsList: List<SubQuestionDetailsModel>,
                           val explanation: String?,
                           val imageId: String?,
                           val audioId: String?,
                           val articleListId: List<String>?): EntityLearningModel(id) {
    /**
     * Mutable counter starting at 0 that questionDetailsMapper never sets.
     */
    var nbAnswers: Int = 0
}

/**
 * result is not read here; it is only forwarded to subQuestionDetailsModelMapper for each
 * sub-question.
 */
fun questionDetailsMapper(result: Boolean, question: Question): QuestionDetailsModel {
    val subQuestions = mutableListOf<SubQuestionDetailsModel>()

    question.subQuestionList.forEach { subQuestion ->
        subQuestions.add(subQuestionDetailsModelMapper(result, subQuestion))
    }
    return QuestionDetailsModel(question.id,
            question.type,
            subQuestions,
            question.explanation,
            question.imageId,
            question.audioId,
            question.articleListId)
}
