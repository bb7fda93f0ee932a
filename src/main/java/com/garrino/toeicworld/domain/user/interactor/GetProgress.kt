/*
 * Use case that forwards a user id to UserRepository.getProgress and returns its Single of
 * Progress as is, adding no logic.
 */
package com.garrino.toeicworld.domain.user.interactor

import com.garrino.toeicworld.domain.user.Progress
import com.garrino.toeicworld.domain.user.repository.UserRepository

import io.reactivex.rxjava3.core.Single

class GetProgress (
    private val userRepository: UserRepository

) {

    fun buildUseCaseSingle(userId: Int): Single<Progress>{
        return userRepository.getProgress(userId)
    }
}
