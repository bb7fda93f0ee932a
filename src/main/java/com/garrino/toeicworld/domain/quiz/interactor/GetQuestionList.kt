/*
 * Loads a user's quiz questions as one list emitted once, delegating entirely to the repository
 * with no filtering here.
 */
package com.garrino.toeicworld.domain.quiz.interactor

import com.garrino.toeicworld.domain.question.Question
import com.garrino.toeicworld.domain.quiz.repository.QuizRepository
import io.reactivex.rxjava3.core.Single

class GetQuestionList(private val quizRepository: QuizRepository) {
    fun buildUseCaseSingle(userId: Int, id: Int): Single<List<Question>> =
        quizRepository.getQuestionList(userId, id)
}
