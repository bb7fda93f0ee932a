/*
 * Writes a new status for one user's lesson by delegating to the repository, so the returned
 * Single emits whatever Boolean the repository reports.
 */
package com.garrino.toeicworld.domain.lesson.interactor

import com.garrino.toeicworld.domain.lesson.Lesson
import com.garrino.toeicworld.domain.lesson.repository.LessonRepository
import io.reactivex.rxjava3.core.Single

class SetStatus(private val lessonRepository: LessonRepository) {
    fun buildUseCaseSingle(userId: Int, lessonId: Int, status: Lesson.Status): Single<Boolean> =
            lessonRepository.setStatus(userId, lessonId, status)
}
