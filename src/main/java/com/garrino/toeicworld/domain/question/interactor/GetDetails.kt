/*
 * Fetches one question of a quiz for a user, passing the user, question and quiz ids to the
 * repository in that order.
 */
package com.garrino.toeicworld.domain.question.interactor

import com.garrino.toeicworld.domain.question.Question
import com.garrino.toeicworld.domain.question.repository.QuestionRepository
import io.reactivex.rxjava3.core.Single

class GetDetails(private val questionRepository: QuestionRepository) {
    fun buildUseCaseSingle(userId: Int, id: Int, quizId: Int): Single<Question> =
            questionRepository.getQuestion(userId, id, quizId)
}
