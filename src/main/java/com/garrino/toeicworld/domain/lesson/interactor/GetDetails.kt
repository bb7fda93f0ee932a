/*
 * Fetches one lesson for a user by passing both ids straight to the repository and returning its
 * Single unchanged.
 */
package com.garrino.toeicworld.domain.lesson.interactor

import com.garrino.toeicworld.domain.lesson.Lesson
import com.garrino.toeicworld.domain.lesson.repository.LessonRepository
import io.reactivex.rxjava3.core.Single

class GetDetails(private val lessonRepository: LessonRepository) {
    fun buildUseCaseSingle(userId: Int, lessonId: Int): Single<Lesson> = lessonRepository.getLesson(userId, lessonId)
}
