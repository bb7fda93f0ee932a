/*
 * Use case that submits a report about a quiz through ReportRepository and returns its
 * Completable, which carries no result value.
 */
package com.garrino.toeicworld.domain.report.interactor

import com.garrino.toeicworld.domain.report.repository.ReportRepository
import io.reactivex.rxjava3.core.Completable

class ReportQuiz(private val reportRepository: ReportRepository) {

    /**
     * All arguments are forwarded unchanged, including questionNumber, and only userComment may be
     * null.
     */
    fun buildUseCase(
        reasonId: String,
        quizId: Int,
        quizName: String,
        questionNumber: Int,
        userComment: String?
    ): Completable {
        return reportRepository.reportQuiz(reasonId, quizId, quizName, questionNumber, userComment)
    }
}
