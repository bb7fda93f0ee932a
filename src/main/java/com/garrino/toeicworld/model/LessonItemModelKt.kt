@file:JvmName("LessonItemModelKt")

package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.lesson.Lesson

fun lessonItemModelMapper(lesson: Lesson): LessonItemModel {
    // isPremium comes from isPremiumAccess; nothing is transformed.
    return LessonItemModel(lesson.id, lesson.name, lesson.status, lesson.isPremiumAccess)
}
