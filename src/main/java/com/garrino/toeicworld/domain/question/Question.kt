/*
 * Holds one quiz question: its part, score against scoreMax, answer type, sub-questions, and
 * optional explanation, media and article ids, with the id passed up to EntityLearning.
 */
package com.garrino.toeicworld.domain.question

import com.garrino.toeicworld.domain.EntityLearning
import com.garrino.toeicworld.domain.subquestion.SubQuestion

class Question(
    id: Int,
    val part: Int,
    val score: Float,
    val scoreMax: Float,
    val type: Type,
    val subQuestionList: List<SubQuestion>,
    val explanation: String?,
    val imageId: String?,
    val audioId: String?,
    val articleListId: List<String>?,
) : EntityLearning(id) {

    /**
     * Starts null and, unlike the constructor fields, can be set after construction.
     */
    var ordering: IntArray? = null

    enum class Type {
        SELECTABLE_SINGLE,
        SELECTABLE_ALL,
        MISSING_WORD
    }
}
