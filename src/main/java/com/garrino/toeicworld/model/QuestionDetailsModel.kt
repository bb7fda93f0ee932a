package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.question.Question

/**
 * Equality uses only id; the lists, type and media ids are ignored.
 */
class QuestionDetailsModel(id: Int,
                           val type: Question.Type,
                           val subQuestionDetailsList: List<SubQuestionDetailsModel>,
                           val explanation: String?,
                           val imageId: String?,
                           val audioId: String?,
                           val articleListId: List<String>?): EntityLearningModel(id) {
    /**
     * Starts at zero and is set after construction; not part of equality.
     */
    var nbAnswers: Int = 0
}
