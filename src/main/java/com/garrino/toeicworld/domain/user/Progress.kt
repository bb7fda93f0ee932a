/*
 * Immutable holder of three float progress values: overall, listening and reading.
 */
package com.garrino.toeicworld.domain.user

class Progress (
    val overall: Float,
    val listening: Float,
    val reading: Float
)
