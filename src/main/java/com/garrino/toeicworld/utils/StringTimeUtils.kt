/*
 * Formats millisecond durations as zero-padded clock strings using the device's default locale.
 */
package com.garrino.toeicworld.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Minutes are not wrapped at 60, and seconds are the remainder after whole minutes: 3,725,000 ms
 * gives 62 minutes and 3725 - 3720 = 5 seconds, so "62:05", or "-62:05" when negativePrefix is
 * true.
 */
fun getDurationString(durationMs: Int, negativePrefix: Boolean): String {
    return String.format(
        Locale.getDefault(), "%s%02d:%02d",
        if (negativePrefix) "-" else "",
        TimeUnit.MILLISECONDS.toMinutes(durationMs.toLong()),
        TimeUnit.MILLISECONDS.toSeconds(durationMs.toLong()) - TimeUnit.MINUTES.toSeconds(
            TimeUnit.MILLISECONDS.toMinutes(durationMs.toLong())
        )
    )
}

/**
 * Adds an hours field only when at least one full hour is present.
 */
fun getDurationString(durationMs: Int): String {
    val hours = TimeUnit.MILLISECONDS.toHours(durationMs.toLong())
    // For 3,725,000 ms: hours 1, minutes 62 - 60 = 2, seconds 5, giving "01:02:05".
    return if (hours > 0) {
        String.format(
            Locale.getDefault(), "%02d:%02d:%02d",
            hours,
            TimeUnit.MILLISECONDS.toMinutes(durationMs.toLong()) - TimeUnit.HOURS.toMinutes(
                TimeUnit.MILLISECONDS.toHours(
                    durationMs.toLong()
                )
            ),
            TimeUnit.MILLISECONDS.toSeconds(durationMs.toLong()) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(durationMs.toLong())
            )
        )
    } else {
        // Below an hour, 65,000 ms gives 1 minute and 5 seconds, so "01:05".
        String.format(
            Locale.getDefault(), "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(durationMs.toLong()),
            TimeUnit.MILLISECONDS.toSeconds(durationMs.toLong()) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(durationMs.toLong())
            )
        )
    }
}

/**
 * Renamed on the JVM because it would otherwise share the signature getDurationString(int) with
 * the plain one-argument form.
 */
@JvmName("getDurationStringOf")
fun Int.getDurationString(): String = getDurationString(this)
