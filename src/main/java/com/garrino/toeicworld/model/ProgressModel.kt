/*
 * Copies overall, listening and reading progress from the domain Progress into a view model.
 */
package com.garrino.toeicworld.model

import com.garrino.toeicworld.domain.user.Progress

class ProgressModel(val overall: Float,
                    val listening: Float,
                    val reading: Float)

fun progressModelMapper(progress: Progress): ProgressModel {
    return ProgressModel(progress.overall, progress.listening, progress.reading)
}
