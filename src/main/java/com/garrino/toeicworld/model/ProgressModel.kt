package com.garrino.toeicworld.model

/**
 * Plain holder; no range is enforced on the three values.
 */
class ProgressModel(val overall: Float,
                    val listening: Float,
                    val reading: Float)
