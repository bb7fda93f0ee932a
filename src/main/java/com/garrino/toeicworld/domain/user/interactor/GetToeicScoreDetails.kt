/*
 * Use case that forwards a user id and an id, passed as toeicId, to
 * UserRepository.getToeicScoreDetails and returns its Single unchanged.
 */
package com.garrino.toeicworld.domain.user.interactor

import com.garrino.toeicworld.domain.user.ToeicScore
import com.garrino.toeicworld.domain.user.repository.UserRepository

import io.reactivex.rxjava3.core.Single

class GetToeicScoreDetails (
    private val userRepository: UserRepository
) {
    fun buildUseCaseSingle(userId: Int, id: Int): Single<ToeicScore>{
        return userRepository.getToeicScoreDetails(userId, id)
    }

}
