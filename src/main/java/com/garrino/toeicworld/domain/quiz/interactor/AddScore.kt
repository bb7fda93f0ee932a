/*
 * Records a user's score for a quiz of the given type by delegating to the repository, and the
 * Single carries its Boolean result.
 */
package com.garrino.toeicworld.domain.quiz.interactor

import com.garrino.toeicworld.domain.quiz.QuizType
import com.garrino.toeicworld.domain.quiz.repository.QuizRepository
import io.reactivex.rxjava3.core.Single

class AddScore(private val quizRepository: QuizRepository) {
    fun buildUseCaseSingle(userId: Int, id: Int, type: QuizType): Single<Boolean> =
            quizRepository.addScore(userId, id, type)
}
