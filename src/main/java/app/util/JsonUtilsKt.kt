/*
 * Gson-based helpers that turn values and maps into JSON text, reindent JSON strings, and read the
 * clock in seconds.
 */
package app.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import push.manager.PushPreferences

fun String.beautifyJson(): String {
    val gson = GsonBuilder().setPrettyPrinting().create()
    // Parsing to a tree first makes Gson re-emit the structure indented, instead of quoting the
    // text as one string.
    return gson.toJson(JsonParser().parse(this))
}

/**
 * Integer division drops the remainder, so 1999 ms gives 1.
 */
val currentTimeSeconds: Long get() = System.currentTimeMillis() / 1000

val Context.preferenceManager: PushPreferences get() = PushPreferences(this)

fun <T> T.toJson(): String {
    val gson = Gson()
    return gson.toJson(this)
}

fun <K, V> Map<K, V>.toJson(): String {
  return  GsonBuilder().create().toJson(this)
}
