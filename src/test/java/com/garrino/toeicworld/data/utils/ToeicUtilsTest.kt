/*
 * Plain JUnit tests pin the part and score rules: where reading starts, the audio start times of
 * listening parts, and the score ranges for a correct-answer ratio.
 */
package com.garrino.toeicworld.data.utils

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The part and score rules the mock exam and the statistics rest on. */
class ToeicUtilsTest {

    @Test
    fun partsAboveFourAreReading() {
        assertFalse(isPartReading(4))
        assertTrue(isPartReading(5))
    }

    @Test
    fun audioStartOfListeningPartsOnly() {
        assertEquals(0, getTimePart(1))
        assertEquals(670300, getTimePart(3))
        // A reading part has no audio start, so −1.
        assertEquals(-1, getTimePart(5))
    }

    @Test
    fun scoreRangeFollowsTheRatioOfCorrectAnswers() {
        // Even no correct answers give a range above zero: 5 - 35 for listening.
        assertArrayEquals(intArrayOf(5, 35), getScoreListening(0f))
        assertArrayEquals(intArrayOf(475, 495), getScoreListening(1f))
        assertArrayEquals(intArrayOf(5, 15), getScoreReading(0f))
    }
}
