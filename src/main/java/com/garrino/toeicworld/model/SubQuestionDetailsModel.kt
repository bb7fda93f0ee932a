/*
 * Builds a sub-question view whose answers are mapped one of two ways, depending on whether
 * results should be shown.
 */
package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.subquestion.SubQuestion

class SubQuestionDetailsModel(id: Int,
                              val text: String?,
                              val answerDetailsList: List<AnswerDetailsModel>) : EntityLearningModel(id)

/**
 * Each answer goes through answerResultDetailsModelMapper when result is true, else through
 * answerDetailsModelMapper. Answer order is kept, and an empty answer list gives an empty
 * answerDetailsList.
 */
fun subQuestionDetailsModelMapper(result: Boolean,
                                  subQuestion: SubQuestion): SubQuestionDetailsModel {
    val answerDetailsList = mutableListOf<AnswerDetailsModel>()
    for (answer in subQuestion.answerList) {
        val answerDetails = if (result) {
            answerResultDetailsModelMapper(answer)
        } else {
            answerDetailsModelMapper(answer)
        }
        answerDetailsList.add(answerDetails)
    }

    return SubQuestionDetailsModel(subQuestion.id,
                                   subQuestion.text,
                                   answerDetailsList)
}
