/*
 * Parses a timestamp into UTC epoch milliseconds. The whole trimmed text must match one regex, and
 * anything else gives null. The date and time fields fill a UTC calendar, then the fraction is
 * added and the zone offset subtracted.
 */
package app.time

import java.util.Calendar
import java.util.TimeZone

/** Reads an ISO-8601 time such as 2026-01-02T03:04:05.678Z or with a +03:30 offset into epoch milliseconds. */
object ExpiryParser {
    private val PATTERN =
        Regex("""(\d{4})-(\d{2})-(\d{2})[Tt ](\d{2}):(\d{2}):(\d{2})(?:\.(\d+))?(Z|z|[+-]\d{2}:?\d{2})?""")

    @JvmStatic
    fun parse(text: String?): Long? {
        val match = PATTERN.matchEntire(text?.trim() ?: return null) ?: return null
        val groups = match.groupValues
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // clear() zeroes the calendar's milliseconds, so only the parsed fraction is added.
        calendar.clear()
        calendar.set(groups[1].toInt(), groups[2].toInt() - 1, groups[3].toInt(), groups[4].toInt(), groups[5].toInt(), groups[6].toInt())
        // The fraction is padded or cut to three digits, so ".5" gives 500, ".123456" gives 123
        // and no fraction gives 0.
        val millis = groups[7].padEnd(3, '0').take(3).toInt()
        val zone = groups[8]
        val offsetMinutes = if (zone.isEmpty() || zone.equals("Z", ignoreCase = true)) {
            0
        } else {
            val digits = zone.substring(1).replace(":", "")
            // For example, "+0330" or "+03:30" gives 210 minutes, and "-05:00" gives -300.
            val minutes = digits.substring(0, 2).toInt() * 60 + digits.substring(2).toInt()
            if (zone[0] == '-') -minutes else minutes
        }
        // Local time minus the offset: 01:00+03:30 becomes 21:30 UTC of the previous day.
        return calendar.timeInMillis + millis - offsetMinutes * 60_000L
    }
}
