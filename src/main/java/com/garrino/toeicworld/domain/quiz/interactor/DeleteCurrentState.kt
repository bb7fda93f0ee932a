/*
 * Clears a user's saved state for one quiz through the repository and returns the repository's
 * Boolean result as a Single.
 */
package com.garrino.toeicworld.domain.quiz.interactor

import com.garrino.toeicworld.domain.quiz.repository.QuizRepository
import io.reactivex.rxjava3.core.Single

class DeleteCurrentState(private val quizRepository: QuizRepository) {
    fun buildUseCaseSingle(userId: Int, id: Int): Single<Boolean> =
            quizRepository.deleteCurrentState(userId, id)
}
