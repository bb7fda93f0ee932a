/*
 * Gson fills these fields from the snake_case keys of the remote message JSON. The version number
 * sits beside a display flag, and the title and text may be null.
 */
package com.garrino.toeicworld.data.entity

import com.google.gson.annotations.SerializedName

data class RemoteMessageEntity(
    @SerializedName("notif_android") val shouldDisplayMessage: Boolean,
    @SerializedName("message_version") val version: Int,
    @SerializedName("update_title") val title: String?,
    @SerializedName("update_text") val message: String?)
