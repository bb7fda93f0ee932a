package com.garrino.toeicworld.model

/**
 * Equality uses id only; ordering and isAnswerGood are ignored.
 */
class QuestionResultItemModel(id: Int,
                              val ordering: IntArray,
                              val isAnswerGood: Boolean): EntityLearningModel(id)
