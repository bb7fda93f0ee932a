/*
 * Answer option tied to a sub-question by subQuestionId, holding its text plus separate validity
 * and selection flags.
 */
package com.garrino.toeicworld.domain.answer

import com.garrino.toeicworld.domain.EntityLearning

class Answer : EntityLearning {
    val subQuestionId: Int

    val text: String

    val isValid: Boolean
    val isSelected: Boolean
    /**
     * Readable everywhere but writable only inside this class; the constructor sets it, defaulting
     * to null.
     */
    var placeholder: String? = null
        private set

    constructor(
        id: Int,
        subQuestionId: Int,
        text: String,
        isValid: Boolean,
        isSelected: Boolean,
        placeholder: String? = null
    ) : super(id) {
        this.subQuestionId = subQuestionId
        this.text = text
        this.isValid = isValid
        this.isSelected = isSelected
        this.placeholder = placeholder
    }
}
