/*
 * Use case that fetches the report reasons for a given language by delegating to ReportRepository
 * and returning its Single unchanged.
 */
package com.garrino.toeicworld.domain.report.interactor

import com.garrino.toeicworld.domain.report.ReportContentReason
import com.garrino.toeicworld.domain.report.repository.ReportRepository
import io.reactivex.rxjava3.core.Single

class GetReportReasonList(private val reportRepository: ReportRepository) {

    /**
     * The language string is passed through as is, and no default is applied here.
     */
    fun buildUseCaseSingle(language: String): Single<List<ReportContentReason>> {
        return reportRepository.getReasonList(language)
    }
}
