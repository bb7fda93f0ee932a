/*
 * Gson target for the Android version number and update text from remote JSON.
 */
package com.garrino.toeicworld.data.entity

import com.google.gson.annotations.SerializedName

data class UpdateAppEntity(
    @SerializedName("android_version")val androidVersion: Int,
    @SerializedName("update_text") val updateText: String)
