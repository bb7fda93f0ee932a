/*
 * Saves a user's chosen answer ids for one question of a quiz by delegating to the repository,
 * whose Boolean result comes back through the Single.
 */
package com.garrino.toeicworld.domain.question.interactor

import com.garrino.toeicworld.domain.question.repository.QuestionRepository
import io.reactivex.rxjava3.core.Single

class SetAnswerList(private val questionRepository: QuestionRepository) {
    fun buildUseCaseSingle(userId: Int, id: Int, quizId: Int, answerIdList: List<Int>): Single<Boolean> =
        questionRepository.setAnswerList(userId, id, quizId, answerIdList)
}
