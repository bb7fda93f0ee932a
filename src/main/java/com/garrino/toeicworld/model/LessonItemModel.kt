/*
 * Maps a Lesson to a list-row value; as a data class it compares by all four fields, not by id
 * alone.
 */
package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.lesson.Lesson

data class LessonItemModel(val id: Int, val name: String, val status: Lesson.Status, val isPremium: Boolean)

fun lessonItemModelMapper(lesson: Lesson): LessonItemModel {
    return LessonItemModel(lesson.id, lesson.name, lesson.status, lesson.isPremiumAccess)
}
