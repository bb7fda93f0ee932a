package com.garrino.toeicworld.model

/**
 * Open so AnswerResultDetailsModel can extend it; equality compares id only.
 */
open class AnswerDetailsModel(
        id: Int,
        val subQuestionId: Int,
        val text: String?,
        val isValid: Boolean,
        val placeholder: String?): EntityLearningModel(id)
