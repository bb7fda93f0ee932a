/*
 * Holds the message under the "toeic-world" key, or null if that key is missing.
 */
package com.garrino.toeicworld.data.entity

import com.google.gson.annotations.SerializedName

data class RemoteMessageWrapperEntity(
    @SerializedName("toeic-world") val remoteMessage: RemoteMessageEntity?)
