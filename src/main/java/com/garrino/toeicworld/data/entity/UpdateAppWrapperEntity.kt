/*
 * Holds the update entry stored under the "toeic-world" JSON key.
 */
package com.garrino.toeicworld.data.entity

import com.google.gson.annotations.SerializedName

data class UpdateAppWrapperEntity(
    @SerializedName("toeic-world") val updateAppEntity: UpdateAppEntity)
