@file:JvmName("LessonDetailTextModelKt")

package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.lesson.Lesson

/**
 * linkedQuizzes is filled from subTopicQuizzes; other fields are copied unchanged.
 */
fun lessonDetailTextModelMapper(lesson: Lesson): LessonDetailTextModel {
    return LessonDetailTextModel(
            lesson.id,
            lesson.name,
            lesson.content,
            lesson.status,
            lesson.subTopicQuizzes)
}
