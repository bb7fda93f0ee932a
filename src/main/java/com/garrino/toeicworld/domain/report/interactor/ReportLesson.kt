/*
 * Use case that submits a lesson report through ReportRepository and returns its Completable,
 * which signals only completion or error.
 */
package com.garrino.toeicworld.domain.report.interactor

import com.garrino.toeicworld.domain.report.repository.ReportRepository
import io.reactivex.rxjava3.core.Completable

class ReportLesson(private val reportRepository: ReportRepository) {

    /**
     * userComment may be null, while every other argument is required.
     */
    fun buildUseCase(
        reasonId: String,
        lessonId: Int,
        lessonName: String,
        userComment: String?
    ): Completable {
        return reportRepository.reportLesson(reasonId, lessonId, lessonName, userComment)
    }
}
