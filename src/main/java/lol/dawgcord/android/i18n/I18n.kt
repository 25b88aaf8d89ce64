package lol.dawgcord.android.i18n

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.Locale

/**
 * The app's display language.
 *
 * All UI copy is authored in English. Hungarian is an overlay: [t] looks the
 * authored string up in the Hungarian catalog. Lookup is keyed by the exact
 * English source text, so an untranslated string simply renders in English.
 *
 * [locale] is mutable UI state: reading it inside a composable triggers
 * recomposition, which is what makes [t] track the selection.
 */
object I18n {
    data class Language(val code: String, val native: String, val english: String, val flag: String)

    /**
     * Each code here is one that normalize can return.
     */
    val languages = listOf(
        Language("en-US", "English, US", "English, US", "🇺🇸"),
        Language("hu", "Magyar", "Hungarian", "🇭🇺"),
    )

    /** Current locale code. Defaults to the base language. */
    var locale: String by mutableStateOf("en-US")

    val isHungarian get() = locale == "hu"

    fun normalize(code: String?): String = when {
        // Any code starting with "hu", in any case (e.g. "HU-hu"), maps to "hu"; everything else,
        // null included, becomes "en-US".
        code?.lowercase()?.startsWith("hu") == true -> "hu"
        else -> "en-US"
    }

    /**
     * The translation of [english] in the current locale, or [english] itself if untranslated,
     * formatted with [args]; if formatting fails, the unformatted string is returned.
     */
    fun t(english: String, vararg args: Any): String {
        // Keyed by exact English text, so editing an authored string orphans its Hungarian entry
        // until the catalog key is updated too.
        val src = if (isHungarian) Hungarian.strings[english] ?: english else english
        // Formatting uses javaLocale, so Hungarian output gets Hungarian number formatting.
        return if (args.isEmpty()) src else runCatching { String.format(javaLocale, src, *args) }.getOrDefault(src)
    }

    /** Picks [one] or [other] by [count] and formats it with [count]. */
    fun plural(count: Int, one: String, other: String): String =
        t(if (count == 1) one else other, count)

    /** Locale for number/date formatting. */
    val javaLocale: Locale get() = if (isHungarian) Locale("hu", "HU") else Locale.US
}
