/*
 * A sub-question with optional text and its list of answers, whose id is passed to EntityLearning.
 */
package com.garrino.toeicworld.domain.subquestion

import com.garrino.toeicworld.domain.EntityLearning
import com.garrino.toeicworld.domain.answer.Answer

class SubQuestion(
    id: Int,
    val text: String?,
    val answerList: List<Answer>
) : EntityLearning(id)
