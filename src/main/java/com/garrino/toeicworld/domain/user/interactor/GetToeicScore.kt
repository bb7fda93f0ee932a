/*
 * Use case with two overloads over UserRepository.getToeicScore: with an id it yields one
 * ToeicScore, without one a list for the user.
 */
package com.garrino.toeicworld.domain.user.interactor

import com.garrino.toeicworld.domain.user.ToeicScore
import com.garrino.toeicworld.domain.user.repository.UserRepository

import io.reactivex.rxjava3.core.Single

class GetToeicScore (
    private val userRepository: UserRepository
) {
    /**
     * The id goes to the repository's toeicId parameter.
     */
    fun buildUseCaseSingle(userId: Int, id: Int): Single<ToeicScore>{
        return userRepository.getToeicScore(userId, id)
    }
    fun buildUseCaseSingle(userId: Int): Single<List<ToeicScore>>{
        return userRepository.getToeicScore(userId)
    }

}
