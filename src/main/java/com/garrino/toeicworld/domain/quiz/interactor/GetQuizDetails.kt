/*
 * Fetches a user's quiz through the repository's getQuizDetails call, unlike GetQuizItem, which
 * calls getQuiz with the same ids.
 */
package com.garrino.toeicworld.domain.quiz.interactor

import com.garrino.toeicworld.domain.quiz.Quiz
import com.garrino.toeicworld.domain.quiz.repository.QuizRepository
import io.reactivex.rxjava3.core.Single

class GetQuizDetails(private val quizRepository: QuizRepository) {
    fun buildUseCaseSingle(userId: Int, id: Int): Single<Quiz> =
            quizRepository.getQuizDetails(userId, id)
}
