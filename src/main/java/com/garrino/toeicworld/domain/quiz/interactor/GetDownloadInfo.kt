/*
 * Reads the download info for a quiz by its id alone, with no user id, straight from the
 * repository.
 */
package com.garrino.toeicworld.domain.quiz.interactor

import com.garrino.toeicworld.domain.quiz.QuizDownloadInfo
import com.garrino.toeicworld.domain.quiz.repository.QuizRepository
import io.reactivex.rxjava3.core.Single

class GetDownloadInfo(private val quizRepository: QuizRepository) {
    fun buildUseCaseSingle(id: Int): Single<QuizDownloadInfo> =
        quizRepository.getDownloadInfo(id)
}
