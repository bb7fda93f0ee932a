package com.garrino.toeicworld.domain.billing

/**
 * A period of time as Google Play gives it for a free trial, e.g. "P3D", "P1W", "P1M" or "P1Y".
 */
data class Period(val years: Int, val months: Int, val weeks: Int, val days: Int) {

    companion object {
        private val PATTERN = Regex("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?", RegexOption.IGNORE_CASE)

        /**
         * Parses an ISO-8601 period with years, months, weeks and days ("P1Y2M3W4D"); a missing
         * unit is 0. Throws IllegalArgumentException when the text is not such a period.
         */
        fun parse(iso8601: String): Period {
            val units = PATTERN.matchEntire(iso8601.trim())?.groupValues?.drop(1)
            if (units == null || units.all { it.isEmpty() }) {
                throw IllegalArgumentException("Not an ISO-8601 period: $iso8601")
            }
            val values = units.map { if (it.isEmpty()) 0 else it.toInt() }
            return Period(values[0], values[1], values[2], values[3])
        }
    }
}
