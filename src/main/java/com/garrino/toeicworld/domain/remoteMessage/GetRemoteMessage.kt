/*
 * Use case that returns the repository's Maybe unchanged, so an empty completion means there is no
 * message.
 */
package com.garrino.toeicworld.domain.remoteMessage

import io.reactivex.rxjava3.core.Maybe

class GetRemoteMessage(private val remoteMessageRepository: RemoteMessageRepository) {
    fun buildUseCase(): Maybe<RemoteMessage> {
        return remoteMessageRepository.getRemoteMessage()
    }
}
