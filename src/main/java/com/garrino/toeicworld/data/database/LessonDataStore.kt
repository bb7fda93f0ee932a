/*
 * Loads a LessonDataBase by id and records a user's lesson status. Each is a Single that does its
 * work on subscription and emits only to a subscriber that has not disposed.
 */
package com.garrino.toeicworld.data.database

import com.garrino.learning.core.data.LessonDataBase
import com.garrino.learning.core.data.common.Status
import com.garrino.toeicworld.domain.lesson.Lesson
import io.reactivex.rxjava3.core.Single

class LessonDataStore {
    fun getLesson(lessonId: Int): Single<LessonDataBase> = Single.create { emitter ->

        val lesson = LessonDataBase(lessonId)

        if (!emitter.isDisposed) {
            emitter.onSuccess(lesson)
        }
    }

    fun status(
        userId: Int,
        lessonId: Int,
        status: Lesson.Status
    ): Single<Boolean> = Single.create { emitter ->
        val lessonDataBase = LessonDataBase(lessonId)

        val result = lessonDataBase.setStatus(
            userId,
            when (status) {
                Lesson.Status.NOT_DEFINED -> Status.NOT_DEFINED
                Lesson.Status.READY -> Status.READY
                Lesson.Status.PROGRESS -> Status.PROGRESS
                Lesson.Status.END -> Status.END
            }
        )

        if (!emitter.isDisposed) {
            emitter.onSuccess(result)
        }
    }
}
