/*
 * Maps a lesson-topic CategoryDataBase into a LessonTopicCategory of lesson counts for the user,
 * and defines isPremiumAccess, which the other mappers call to flag premium lessons and quizzes.
 */
package com.garrino.toeicworld.data.mapper

import com.garrino.learning.core.data.CategoryDataBase
import com.garrino.learning.core.data.LessonDataBase
import com.garrino.learning.core.data.common.Status
import com.garrino.toeicworld.data.equalsIgnoreCase
import com.garrino.toeicworld.domain.category.LessonTopicCategory

private const val META_ACCESS_TYPE = "meta_access_type"
private const val PREMIUM = "Payant"


/**
 * Mapper for a [CategoryDataBase] to a [LessonTopicCategory].
 */
fun lessonTopicCategoryMapper(userId: Int, categoryDataBase: CategoryDataBase): LessonTopicCategory = LessonTopicCategory(
    id = categoryDataBase.id,
    name = categoryDataBase.name,
    nbLesson = categoryDataBase.nbLessonDirect,
    nbLessonPremium = categoryDataBase.lessons.foldRight(0) { lessonDataBase, count ->
        if (isPremiumAccess(lessonDataBase)) count + 1 else count
    },
    nbLessonRead = categoryDataBase.getNbLessonsStatus(userId, Status.END),
    imageId = categoryDataBase.images.takeIf { it.isNotEmpty() }?.get(0)?.okulusId ?: ""
)

/**
 * A lesson is premium when its META_ACCESS_TYPE column matches PREMIUM through equalsIgnoreCase;
 * lessonTopicCategoryMapper folds over the category's lessons with this test to count
 * nbLessonPremium.
 */
fun isPremiumAccess(lessonEntity: LessonDataBase): Boolean = PREMIUM.equalsIgnoreCase(lessonEntity.getColumn<String>(META_ACCESS_TYPE))
