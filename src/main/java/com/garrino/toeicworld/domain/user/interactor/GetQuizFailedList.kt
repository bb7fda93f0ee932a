/*
 * Use case forwarding a user id to UserRepository.getQuizFailedList and returning the Single list
 * of Quiz unchanged, with no filtering here.
 */
package com.garrino.toeicworld.domain.user.interactor

import com.garrino.toeicworld.domain.quiz.Quiz
import com.garrino.toeicworld.domain.user.repository.UserRepository

import io.reactivex.rxjava3.core.Single

class GetQuizFailedList (
    private val userRepository: UserRepository

) {

    fun buildUseCaseSingle(userId: Int): Single<List<Quiz>>{
        return userRepository.getQuizFailedList(userId)
    }
}
