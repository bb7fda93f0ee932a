/*
 * Maps a domain Category to a selectable part row holding question and quiz counts, including the
 * premium question count.
 */
package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.category.Category

class PartItemModel(id: Int,
                    val name: String,
                    val nbQuestions: Int,
                    val nbQuestionsPremium: Int,
                    val nbQuizzes: Int,
                    val nbQuizzesDone: Int): EntityLearningModel(id) {
    /**
     * Mutable UI selection flag; partItemMapper never sets it and equality ignores it, comparing
     * ids only.
     */
    var isSelected: Boolean = false
}

fun partItemMapper(category: Category): PartItemModel {
    return PartItemModel(
            category.id,
            category.name,
            category.nbQuestions,
            category.nbQuestionsPremium,
            category.nbQuizzes,
            category.nbQuizzesDone)
}
