/*
 * Holds fixed TOEIC identifiers and settings, and converts results. The two score functions map a
 * ratio of correct answers to a score band, isPartReading splits parts by number, and getTimePart
 * looks up a fixed value per part. The when branches are tried in order, so a ratio on a shared
 * boundary such as 0.05 takes the lower band, which gives (5, 50) for listening. A ratio below
 * 0.01, such as 0, or above 1 falls to the else band: (5, 35) for listening and (5, 15) for
 * reading. The receiver forms at the end delegate to the plain functions.
 */
package com.garrino.toeicworld.data.utils

/**
 * isPartReading treats any part number above this value as reading, so parts up to 4 are not
 * reading.
 */
const val PART_READING = 4

const val TOEIC_HALF_REAL = 5990

const val TOEIC_REAL = 5989

const val TOEIC_ID = 5378
const val TOEIC_PART_LISTENING_ID = 5379
const val TOEIC_PART_READING_ID = 5380
const val LESSON_ID = 5985

// Score range (min, max) for the given ratio of correct answers
fun getScoreListening(score: Float): IntArray =
        when (score) {
            in 0.01f..0.05f -> intArrayOf(5, 50)
            in 0.05f..0.10f -> intArrayOf(5, 60)
            in 0.10f..0.15f -> intArrayOf(5, 70)
            in 0.15f..0.20f -> intArrayOf(30, 90)
            in 0.20f..0.25f -> intArrayOf(60, 115)
            in 0.25f..0.30f -> intArrayOf(85, 145)
            in 0.30f..0.35f -> intArrayOf(105, 175)
            in 0.35f..0.40f -> intArrayOf(125, 205)
            in 0.40f..0.45f -> intArrayOf(155, 230)
            in 0.45f..0.50f -> intArrayOf(180, 255)
            in 0.50f..0.55f -> intArrayOf(210, 280)
            in 0.55f..0.60f -> intArrayOf(235, 310)
            in 0.60f..0.65f -> intArrayOf(265, 335)
            in 0.65f..0.70f -> intArrayOf(290, 360)
            in 0.70f..0.75f -> intArrayOf(320, 390)
            in 0.75f..0.80f -> intArrayOf(345, 420)
            in 0.80f..0.85f -> intArrayOf(370, 450)
            in 0.85f..0.90f -> intArrayOf(405, 475)
            in 0.90f..0.95f -> intArrayOf(435, 495)
            in 0.95f..1.00f -> intArrayOf(475, 495)
            else -> intArrayOf(5, 35)
        }

// Score range (min, max) for the given ratio of correct answers
fun getScoreReading(score: Float): IntArray =
        when (score) {
            in 0.01f..0.05f -> intArrayOf(5, 30)
            in 0.05f..0.10f -> intArrayOf(10, 40)
            in 0.10f..0.15f -> intArrayOf(30, 55)
            in 0.15f..0.20f -> intArrayOf(45, 75)
            in 0.20f..0.25f -> intArrayOf(60, 95)
            in 0.25f..0.30f -> intArrayOf(75, 120)
            in 0.30f..0.35f -> intArrayOf(95, 145)
            in 0.35f..0.40f -> intArrayOf(115, 180)
            in 0.40f..0.45f -> intArrayOf(140, 215)
            in 0.45f..0.50f -> intArrayOf(165, 240)
            in 0.50f..0.55f -> intArrayOf(195, 270)
            in 0.55f..0.60f -> intArrayOf(220, 305)
            in 0.60f..0.65f -> intArrayOf(250, 335)
            in 0.65f..0.70f -> intArrayOf(280, 365)
            in 0.70f..0.75f -> intArrayOf(310, 390)
            in 0.75f..0.80f -> intArrayOf(335, 415)
            in 0.80f..0.85f -> intArrayOf(370, 440)
            in 0.85f..0.90f -> intArrayOf(395, 465)
            in 0.90f..0.95f -> intArrayOf(425, 490)
            in 0.95f..1.00f -> intArrayOf(460, 495)
            else -> intArrayOf(5, 15)
        }

/**
 * Example: 5 gives true and 4 gives false. There is no upper bound, so any part above 4 counts as
 * reading.
 */
fun isPartReading(partNumber: Int): Boolean {
    return partNumber > PART_READING
}

// Start time of the given part, -1 for an unknown part
fun getTimePart(part: Int): Int {
    // Only parts 1 to 4 have values, which rise with the part number from 0 for part 1.
    return when (part) {
        1 -> 0
        2 -> 146389
        3 -> 670300
        4 -> 1753192
        else -> -1
    }
}

const val USER_NAME = "toeicworld"

const val RATING_NB_QUIZ = 4
const val RATING_NB_START = 10

// Receiver forms of the functions above. They are renamed on the JVM because each would otherwise
// have the same signature as its plain form.
@JvmName("getScoreListeningOf")
fun Float.getScoreListening(): IntArray = getScoreListening(this)
@JvmName("getScoreReadingOf")
fun Float.getScoreReading(): IntArray = getScoreReading(this)
@JvmName("isPartReadingOf")
fun Int.isPartReading(): Boolean = isPartReading(this)
