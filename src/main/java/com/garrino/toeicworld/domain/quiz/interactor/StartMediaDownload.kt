/*
 * Starts downloading a quiz's media through the repository, forwarding the channel id, title and
 * dimens array untouched, and no user id is involved.
 */
package com.garrino.toeicworld.domain.quiz.interactor

import com.garrino.toeicworld.domain.quiz.repository.QuizRepository
import io.reactivex.rxjava3.core.Single

class StartMediaDownload(private val quizRepository: QuizRepository) {
    fun buildUseCaseSingle(id: Int, channelId: String, title: String, dimens: IntArray):
            Single<Boolean> =
        quizRepository.startMediaDownload(id, channelId, title, dimens)
}
