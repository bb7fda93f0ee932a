@file:JvmName("PartItemModelKt")

package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.category.Category

/**
 * Every mapped part starts unselected; counts are copied without validation.
 */
fun partItemMapper(category: Category): PartItemModel {
    return PartItemModel(
            category.id,
            category.name,
            category.nbQuestions,
            category.nbQuestionsPremium,
            category.nbQuizzes,
            category.nbQuizzesDone)
}
