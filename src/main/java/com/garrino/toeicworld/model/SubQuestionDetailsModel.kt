package com.garrino.toeicworld.model

/**
 * text may be null; answers keep the order of the sub-question's answerList.
 */
class SubQuestionDetailsModel(id: Int,
                              val text: String?,
                              val answerDetailsList: List<AnswerDetailsModel>) : EntityLearningModel(id)
