/*
 * Lesson topic category holding its name, image id, and lesson, premium-lesson and read-lesson
 * counts.
 */
package com.garrino.toeicworld.domain.category

import com.garrino.toeicworld.domain.EntityLearning

class LessonTopicCategory(
    id: Int,
    val name: String,
    val nbLesson: Int,
    val nbLessonPremium: Int,
    val nbLessonRead: Int,
    val imageId: String
) : EntityLearning(id)
