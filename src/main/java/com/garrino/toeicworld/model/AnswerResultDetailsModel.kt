package com.garrino.toeicworld.model

/**
 * Adds isSelected, which is ignored by the id-only equality inherited from EntityLearningModel.
 */
class AnswerResultDetailsModel(id: Int,
                               subQuestionId: Int,
                               text: String?,
                               isValid: Boolean,
                               val isSelected: Boolean,
                               placeholder: String?): AnswerDetailsModel(id, subQuestionId, text, isValid, placeholder)
