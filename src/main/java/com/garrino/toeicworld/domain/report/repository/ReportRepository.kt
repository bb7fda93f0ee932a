/*
 * Declares the report operations. Reasons for a language come back as a Single list, and quiz or
 * lesson reports are sent as Completables that carry no result.
 */
package com.garrino.toeicworld.domain.report.repository

import com.garrino.toeicworld.domain.report.ReportContentReason
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

interface ReportRepository {
    fun getReasonList(language: String): Single<List<ReportContentReason>>
    /**
     * Takes a question number that reportLesson lacks, and both accept a nullable comment.
     */
    fun reportQuiz(reasonId: String, quizId: Int, quizName: String, questionNumber: Int, userComment: String?): Completable
    fun reportLesson(reasonId: String, lessonId: Int, lessonName: String, userComment: String?): Completable
}
