/*
 * Pairs a receipt, which may be null, with its signature, read by Gson from keys of the same
 * names.
 */
package com.garrino.toeicworld.data.entity

import com.google.gson.annotations.SerializedName

data class TransactionEntity(
    @SerializedName("receipt") val receipt: String?,
    @SerializedName("signature") val signature: String)
