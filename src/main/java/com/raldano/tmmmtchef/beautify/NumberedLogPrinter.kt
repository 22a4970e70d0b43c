/*
 * Prefixes each tag with a random digit unlike the previous one, then writes through
 * android.util.Log.
 */
package com.raldano.tmmmtchef.beautify

import android.util.Log
import com.orhanobut.logger.LogStrategy

class NumberedLogPrinter : LogStrategy {
    private var lastDigit = 0

    private fun nextPrefix(): String {
        var digit = (Math.random() * 10).toInt()
        // A repeat moves to the next digit: last 9 and a roll of 9 gives 0; lastDigit starts at 0,
        // so the first prefix is never 0.
        if (digit == lastDigit) {
            digit = (digit + 1) % 10
        }
        lastDigit = digit
        return digit.toString()
    }

    override fun log(priority: Int, tag: String?, message: String) {
        val newTag = "${nextPrefix()}${tag!!}"
        Log.println(priority, newTag, message)
    }
}
