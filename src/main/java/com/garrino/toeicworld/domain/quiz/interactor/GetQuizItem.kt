/*
 * Fetches a user's quiz through the repository's getQuiz call, while GetQuizDetails uses
 * getQuizDetails for the same ids.
 */
package com.garrino.toeicworld.domain.quiz.interactor

import com.garrino.toeicworld.domain.quiz.Quiz
import com.garrino.toeicworld.domain.quiz.repository.QuizRepository
import io.reactivex.rxjava3.core.Single

class GetQuizItem(private val quizRepository: QuizRepository) {
    fun buildUseCaseSingle(userId: Int, id: Int): Single<Quiz> =
        quizRepository.getQuiz(userId, id)
}
