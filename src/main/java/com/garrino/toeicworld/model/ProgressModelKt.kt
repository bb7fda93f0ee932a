@file:JvmName("ProgressModelKt")

package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.user.Progress

/**
 * Copies the three values without scaling or range checks.
 */
fun progressModelMapper(progress: Progress): ProgressModel {
    return ProgressModel(progress.overall, progress.listening, progress.reading)
}
