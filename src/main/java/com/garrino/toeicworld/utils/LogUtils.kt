/*
 * Sends messages to Log.d, and throwables to Log.e with their stack trace, under the given tag.
 */
package com.garrino.toeicworld.utils

import android.util.Log

fun log(tag: String, message: String) {
    Log.d(tag, message)
}

fun log(tag: String, t: Throwable) {
    Log.e(tag, t.message, t)
}

fun log(tag: String, message: String, t: Throwable) {
    Log.e(tag, message, t)
}
