/*
 * Maps a language code string to its enum entry, falling back to UNDEFINED when none match.
 */
package app.common.enums

enum class Language(val code: String) {
    English(code = "en"),
    ARABIC(code = "ar"),
    UNDEFINED(code = "undefined");

    companion object {
        fun findByCode(lang: String) = Language.values().find {
            lang == it.code
        } ?: UNDEFINED
    }
}
