/*
 * Classifies a MIME type string as image or audio by checking whether it contains the matching
 * top-level prefix.
 */
package com.garrino.toeicworld.data.utils

fun isMimeTypeImage(mimeType: String) = mimeType.contains(PATH_IMAGE)

fun isMimeTypeAudio(mimeType: String) = mimeType.contains(PATH_AUDIO)

private const val PATH_IMAGE: String = "image/"
private const val PATH_AUDIO = "audio/"
