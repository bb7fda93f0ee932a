/*
 * Pairs a creation Date with a FloatArray of score values.
 */
package com.garrino.toeicworld.domain.user

import java.util.Date

class Score (val createAt: Date, val score: FloatArray)
