/*
 * Holds a remote message whose title may be null but whose body must be present.
 */
package com.garrino.toeicworld.domain.remoteMessage

data class RemoteMessage(val title: String?, val message: String)
