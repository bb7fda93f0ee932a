/*
 * Contract the lesson use cases call: it reads a user's lesson and writes that lesson's status,
 * each as a Single.
 */
package com.garrino.toeicworld.domain.lesson.repository

import com.garrino.toeicworld.domain.lesson.Lesson
import io.reactivex.rxjava3.core.Single

interface LessonRepository {
    fun getLesson(userId: Int, lessonId: Int): Single<Lesson>
    fun setStatus(userId: Int, lessonId: Int, status: Lesson.Status): Single<Boolean>
}
