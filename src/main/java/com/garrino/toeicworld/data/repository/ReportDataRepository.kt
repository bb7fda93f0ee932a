/*
 * Turns the domain's reporting calls into ReportManager calls. Reasons for a language are fetched
 * and copied into ReportContentReason values. Quiz and lesson reports are built as Report objects
 * tagged with APP_KEYCLOAK_ID and a content type. The caller's comment is passed on as given.
 */
package com.garrino.toeicworld.data.repository

import com.garrino.reportmanager.Report
import com.garrino.reportmanager.ReportContentType
import com.garrino.reportmanager.ReportManager
import com.garrino.toeicworld.domain.report.ReportContentReason
import com.garrino.toeicworld.domain.report.repository.ReportRepository

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * Sent as the first field of every Report built here.
 */
private const val APP_KEYCLOAK_ID = "YOUR_KEYCLOAK_APP_ID"

class ReportDataRepository(private val reportManager: ReportManager) : ReportRepository {

    /**
     * Keeps each reason's id and name and preserves the list order.
     */
    override fun getReasonList(language: String): Single<List<ReportContentReason>> {
        return reportManager.getReasonList(language)
            .map { it.map { ReportContentReason(it.id, it.name) } }
    }

    override fun reportQuiz(
        reasonId: String,
        quizId: Int,
        quizName: String,
        questionNumber: Int,
        userComment: String?
    ): Completable {
        // The quiz id is sent as a string, together with the question number. The field after
        // quizName is left null.
        return reportManager.reportContent(
            Report(
                APP_KEYCLOAK_ID,
                reasonId,
                ReportContentType.QUIZ,
                quizId.toString(),
                quizName,
                null,
                questionNumber,
                userComment
            )
        )
    }

    override fun reportLesson(
        reasonId: String,
        lessonId: Int,
        lessonName: String,
        userComment: String?
    ): Completable {
        // Same shape as a quiz report, but both the field after lessonName and the question number
        // are null.
        return reportManager.reportContent(
            Report(
                APP_KEYCLOAK_ID,
                reasonId,
                ReportContentType.LESSON,
                lessonId.toString(),
                lessonName,
                null,
                null,
                userComment
            )
        )

    }

}
