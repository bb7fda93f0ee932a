/*
 * Stores which question a user is on within a quiz, delegating to the repository and returning its
 * Boolean Single.
 */
package com.garrino.toeicworld.domain.quiz.interactor

import com.garrino.toeicworld.domain.quiz.repository.QuizRepository
import io.reactivex.rxjava3.core.Single

class SetCurrentQuestionId(private val quizRepository: QuizRepository) {
    fun buildUseCaseSingle(userId: Int, id: Int, questionId: Int): Single<Boolean> =
            quizRepository.setCurrentQuestionId(userId, id, questionId)
}
