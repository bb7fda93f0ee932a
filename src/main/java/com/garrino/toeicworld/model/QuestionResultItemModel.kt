/*
 * Maps questions to result rows that flag whether each was answered fully right.
 */
package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.question.Question

class QuestionResultItemModel(id: Int,
                              val ordering: IntArray,
                              val isAnswerGood: Boolean): EntityLearningModel(id)

/**
 * Good only when score exactly equals scoreMax, e.g. 1.0 of 1.0; 0.5 of 1.0 counts as not good.
 * ordering must be non-null.
 */
fun questionResultMapper(question: Question): QuestionResultItemModel =
        QuestionResultItemModel(question.id,
                                question.ordering!!,
                                question.score == question.scoreMax)

fun questionResultListItemMapper(questionList: Collection<Question>): List<QuestionResultItemModel> =
        questionList.map { questionResultMapper(it) }
