/*
 * Text helpers: counting animations for TextViews, two-decimal formatting in the English locale, a
 * check on whether a text starts with an English letter or digit, middle ellipsis, and gravity
 * that follows both the app language and the text's script.
 */
package app.ui.extensions

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.Gravity
import android.widget.TextView
import app.common.enums.Language
import java.util.Locale

@SuppressLint("SetTextI18n")
fun TextView.counterAnimation(from: Float, to: Float, duration: Long = 700) {

    // This overload shows whole numbers, rounding half up, so 2.5 shows as 3.
    val animator = ValueAnimator.ofFloat(from, to)
    animator.duration = duration
    animator.addUpdateListener { animation ->
        this.text = Math.round(animation.animatedValue.toString().toDouble()).toString()
    }
    animator.start()
}


@SuppressLint("SetTextI18n")
fun TextView.counterAnimation(from: Float, to: Float, suffixString: String = "", duration: Long = 700) {

    // Shows two decimals followed by the suffix, for example "12.50 kg".
    val animator = ValueAnimator.ofFloat(from, to)
    animator.duration = duration
    animator.addUpdateListener { animation ->
        this.text = "${String.format(Locale.ENGLISH, "%.2f", animation.animatedValue)} $suffixString"
    }
    animator.start()
}


fun <T : Number> T.formatDecimal(): String {
    return String.format(Locale.ENGLISH, "%.2f", this)
}

fun <T : Number> T.formatDouble(): Double {
    return String.format(Locale.ENGLISH, "%.2f", this).toDouble()
}

// Checks whether this text is in English or not
fun CharSequence.isEnglish(): Boolean {
    // Blank text counts as English.
    if (this.trim().isEmpty()) return true
    val englishChars = englishCharCodes()
    // Only the first non-blank character is checked. Its code becomes four uppercase hex digits,
    // so "A" gives 0041, which is found in the code list, and the result is true.
    return englishChars.matches("(.*)${String.format("%04x", (this.trim()[0]).code).uppercase()}(.*)".toRegex())
}

fun TextView.middleEllipsis(firstPartLength: Int = 4, lastPartLength: Int = 5) {
    val text = this.text.toString()
    // Text of up to nine characters with the default lengths stays as it is. "ABCDEFGHIJKL"
    // becomes "ABCD...HIJKL".
    if (text.length <= firstPartLength + lastPartLength) return
    val firstPart = text.substring(0, firstPartLength)
    val lastPart = text.substring(text.length - lastPartLength)
    this.text = "$firstPart...$lastPart"
}


// Sets gravity Start according to string displayed and current app language
fun TextView.setGravityStartByLanguage() {
    val language = context.getPreferenceManager().language
    // START when the text's script matches the app language, otherwise END. English text in a
    // non-English app gets END.
    gravity = if (
        language == Language.English && text.isEnglish() ||
        language != Language.English && !text.isEnglish()
    )
        Gravity.START
    else
        Gravity.END
}

// A collection of English chars encoding in unicode
private fun englishCharCodes(): String {
    // isEnglish searches this as plain text, so a code counts as found wherever it appears in the
    // string.
    return "U+0041 U+0042 U+0043 U+0044 U+0045 U+0046 U+0047 U+0048 U+0049 U+004A U+0039U+004B U+004C U+004D U+004E U+004F U+0050 U+0051 U+0052 U+0053 U+0054 U+0055" +
            "U+0056 U+0057 U+0058 U+0059 U+005A U+0061 U+0062 U+0063 U+0064 U+0065 U+0066" +
            "U+0067 U+0068 U+0069 U+006A U+006B U+006C U+006D U+006E U+006F U+0070 U+0071" +
            "U+0072 U+0073 U+0074 U+0075 U+0076 U+0077 U+0078 U+0079 U+007A U+0030 U+0031" +
            "U+0032 U+0033 U+0034 U+0035 U+0036 U+0037 U+0038"
}
