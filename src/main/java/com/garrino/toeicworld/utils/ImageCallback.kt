package com.garrino.toeicworld.utils

/**
 * Result of an image load started by loadMediaQuestion.
 */
interface ImageCallback {
    fun onSuccess()
    fun onError()
}
