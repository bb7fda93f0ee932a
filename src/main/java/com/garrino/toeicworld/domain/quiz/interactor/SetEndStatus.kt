/*
 * Marks a user's quiz as ended through the repository, passing only the two ids and no score or
 * status.
 */
package com.garrino.toeicworld.domain.quiz.interactor

import com.garrino.toeicworld.domain.quiz.repository.QuizRepository
import io.reactivex.rxjava3.core.Single

class SetEndStatus(private val quizRepository: QuizRepository) {
    fun buildUseCaseSingle(userId: Int, id: Int): Single<Boolean> =
            quizRepository.setEndStatus(userId, id)
}
