/*
 * Declares the quiz data operations the domain layer relies on. Each operation returns an RxJava
 * Single, so callers subscribe to run it and get one value or an error. Most calls take both a
 * user id and a quiz id, while getDownloadInfo and startMediaDownload take only the quiz id.
 */
package com.garrino.toeicworld.domain.quiz.repository

import com.garrino.toeicworld.domain.question.Question
import com.garrino.toeicworld.domain.quiz.Quiz
import com.garrino.toeicworld.domain.quiz.QuizDownloadInfo
import com.garrino.toeicworld.domain.quiz.QuizType
import io.reactivex.rxjava3.core.Single

interface QuizRepository {
    fun setEndStatus(userId: Int, quizId: Int): Single<Boolean>
    fun getDownloadInfo(quizId: Int): Single<QuizDownloadInfo>
    fun setCurrentQuestionId(userId: Int, quizId: Int, questionId: Int): Single<Boolean>
    fun deleteCurrentState(userId: Int, quizId: Int): Single<Boolean>
    fun getQuizDetails(userId: Int, quizId: Int): Single<Quiz>
    /**
     * Unlike the other write operations, this one also takes a QuizType alongside the user and
     * quiz ids.
     */
    fun addScore(userId: Int, quizId: Int, type: QuizType): Single<Boolean>
    fun getQuiz(userId: Int, quizId: Int): Single<Quiz>
    fun getQuestionList(userId: Int, quizId: Int): Single<List<Question>>
    /**
     * The returned Single reports only a Boolean, not progress.
     */
    fun startMediaDownload(
        quizId: Int,
        channelId: String,
        title: String,
        dimens: IntArray
    ): Single<Boolean>
}
