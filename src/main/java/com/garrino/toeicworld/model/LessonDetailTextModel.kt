/*
 * Maps a domain Lesson to a detail model holding its content, status and linked quizzes, the
 * quizzes taken from subTopicQuizzes.
 */
package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.EntityLearning
import com.garrino.toeicworld.domain.lesson.Lesson
import com.garrino.toeicworld.domain.lesson.LinkedQuiz

/**
 * The defaults allow building it from id and name alone, with null content and status and an empty
 * quiz list.
 */
class LessonDetailTextModel(id: Int,
                            val name: String,
                            val content: String? = null,
                            val status: Lesson.Status? = null,
                            val linkedQuizzes: List<LinkedQuiz> = emptyList()): EntityLearning(id)

fun lessonDetailTextModelMapper(lesson: Lesson): LessonDetailTextModel {
    return LessonDetailTextModel(
            lesson.id,
            lesson.name,
            lesson.content,
            lesson.status,
            lesson.subTopicQuizzes)
}
