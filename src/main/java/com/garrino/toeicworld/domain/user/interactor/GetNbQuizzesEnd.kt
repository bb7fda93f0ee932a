/*
 * Use case returning UserRepository.getNbQuizzesEnd() unchanged; no user id is passed, so the
 * repository decides whose count it is.
 */
package com.garrino.toeicworld.domain.user.interactor

import com.garrino.toeicworld.domain.user.repository.UserRepository

import io.reactivex.rxjava3.core.Single

class GetNbQuizzesEnd (
    private val userRepository: UserRepository,
) {
    fun buildUseCaseSingle(): Single<Int>{
        return userRepository.getNbQuizzesEnd()
    }

}
