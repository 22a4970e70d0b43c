/*
 * Turns a past timestamp into a relative phrase by sorting the gap to the current time into
 * buckets, from "just now" up to a count of days.
 */
package app.ui.extensions

import android.content.Context
import app.common.enums.Language
import com.raldano.tmmmtchef.R

class RelativeTimeFormatter {
	companion object {
		private const val MINUTE_MILLIS = 60000L
		private const val HOUR_MILLIS = 3600000L
		private const val DAY_MILLIS = 86400000L

		fun format(context: Context, time: Long, language: Language): String? {
			var time = time
			val now = System.currentTimeMillis()
			
			// Values below 10^12 are taken as seconds, so 1,700,000,000 becomes 1,700,000,000,000
			// ms.
			if (time < 1000000000000L) {
				// if timestamp given in seconds, convert to millis
				time *= 1000
			}
			// Times in the future and times of zero or less give null.
			return if (time > now || time <= 0) {
				null
			} else when (val diff: Long = now - time) {
				in 0 until MINUTE_MILLIS -> context.getString(R.string.str_just_now)
				in MINUTE_MILLIS until 2 * MINUTE_MILLIS -> context.getString(R.string.str_a_minute_ago)
				in 2 * MINUTE_MILLIS until 50 * MINUTE_MILLIS -> "${diff / MINUTE_MILLIS} " + context.getString(R.string.str_minute_ago)
				in 50 * MINUTE_MILLIS until 90 * MINUTE_MILLIS -> context.getString(R.string.str_an_hour_ago)
				in 90 * MINUTE_MILLIS until 24 * 60 * MINUTE_MILLIS -> "${diff / HOUR_MILLIS} " + context.getString(R.string.str_hrs_ago)
				in 24 * 60 * MINUTE_MILLIS until 48 * 60 * MINUTE_MILLIS -> context.getString(R.string.str_yesterday)
				else -> if (language == Language.English) {
					"${diff / DAY_MILLIS} " + context.getString(R.string.str_days_ago)
				} else {
					" \u0627\u064a\u0627\u0645" + diff / DAY_MILLIS + "\u0642\u0628\u0644 "
				}
			}
		}
	}
}
