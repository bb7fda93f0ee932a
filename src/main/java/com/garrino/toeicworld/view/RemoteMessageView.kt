/*
 * Does not extend LoadDataView, so it only displays one RemoteMessage, with no loading or error
 * callbacks.
 */
package com.garrino.toeicworld.view

import com.garrino.toeicworld.domain.remoteMessage.RemoteMessage

interface RemoteMessageView {

    fun displayRemoteMessage(message: RemoteMessage)

}
