/*
 * Reads a lesson from LessonDataStore and turns it into the domain Lesson for the calling user.
 * Status updates go straight to the store, and its Single<Boolean> is returned unchanged.
 */
package com.garrino.toeicworld.data.repository

import com.garrino.toeicworld.data.database.LessonDataStore
import com.garrino.toeicworld.data.mapper.lessonMapper
import com.garrino.toeicworld.domain.lesson.Lesson
import com.garrino.toeicworld.domain.lesson.repository.LessonRepository

import io.reactivex.rxjava3.core.Single

class LessonDataRepository: LessonRepository {
    private val lessonDataStore = LessonDataStore()

    override fun getLesson(userId: Int, lessonId: Int): Single<Lesson> {
        // The store is queried by lessonId alone; userId only comes in through lessonMapper.
        return lessonDataStore.getLesson(lessonId).map {
            lessonMapper(userId, it)
        }
    }

    override fun setStatus(userId: Int, lessonId: Int, status: Lesson.Status): Single<Boolean> {
        return lessonDataStore.status(userId, lessonId, status)
    }
}
