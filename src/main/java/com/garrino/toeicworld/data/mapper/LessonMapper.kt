package com.garrino.toeicworld.data.mapper

import com.garrino.learning.core.data.LessonDataBase
import com.garrino.learning.core.data.common.Status
import com.garrino.toeicworld.domain.lesson.Lesson
import com.garrino.toeicworld.domain.lesson.LinkedQuiz

/**
 * Mapper for a [LessonDataBase] to a [Lesson].
 */
fun lessonMapper(userId: Int, lessonDatabase: LessonDataBase): Lesson =
    Lesson(
        id = lessonDatabase.id,
        name = lessonDatabase.name,
        content = removeTagVideo(lessonDatabase.content),
        status = lessonDatabase.getStatus(userId).toLessonStatus(),
        isPremiumAccess = isPremiumAccess(lessonDatabase),
        subTopicQuizzes = lessonDatabase.quizzes.map {
            // Linked quizzes use the same status mapping and premium rule as the lesson, for the
            // same userId.
            LinkedQuiz(id = it.id, name = it.name, status = it.getStatus(userId).toLessonStatus(), isPremiumAccess = isPremiumAccess(it))
        }
    )

/**
 * Mapper for a [List<LessonDataBase>] to a [List<Lesson>].
 */
fun lessonListMapper(userId: Int, lessonDatabase: List<LessonDataBase>): List<Lesson> {
    // The list is sized up front, and the output keeps the input order.
    val lessonList = ArrayList<Lesson>(lessonDatabase.size)
    lessonDatabase.forEach {
        lessonList.add(lessonMapper(userId, it))
    }
    return lessonList
}

/**
 * Only the span from the first "<video" to the next "video>" is cut (or to the end of its tag when
 * none follows, as in "<video src=x/>"), then every identical copy of that span is removed.
 * Example: "a<video src=x></video>b" becomes "ab".
 */
private fun removeTagVideo(content: String): String {
    var videoExtractionTag = content
    if (content.contains("<video")) {
        val startPosition = content.indexOf("<video")
        val closing = content.indexOf("video>", startPosition)
        val endPosition = if (closing >= 0) closing + "video>".length else content.indexOf(">", startPosition).let { if (it >= 0) it + 1 else content.length }
        val tagVideoToRemove = content.substring(startPosition, endPosition)
        videoExtractionTag = content.replace(tagVideoToRemove, "")
    }

    return videoExtractionTag
}

/**
 * With no else branch, a new Status value must be mapped here before this compiles.
 */
fun Status.toLessonStatus(): Lesson.Status =
    when (this) {
        Status.NOT_DEFINED -> Lesson.Status.NOT_DEFINED
        Status.END -> Lesson.Status.END
        Status.PROGRESS -> Lesson.Status.PROGRESS
        Status.READY -> Lesson.Status.READY
    }
