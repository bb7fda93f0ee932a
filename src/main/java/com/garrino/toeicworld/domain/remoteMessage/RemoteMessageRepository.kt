/*
 * Supplies the remote message as a Maybe, which may complete empty.
 */
package com.garrino.toeicworld.domain.remoteMessage

import io.reactivex.rxjava3.core.Maybe

interface RemoteMessageRepository {
    fun getRemoteMessage(): Maybe<RemoteMessage>
}
