@file:JvmName("I18nKt")

package lol.dawgcord.android.i18n

/** Translate an authored English string. See [I18n.t]. */
fun t(english: String, vararg args: Any): String = I18n.t(english, *args)

/** Singular/plural by count. See [I18n.plural]. */
fun plural(count: Int, one: String, other: String): String = I18n.plural(count, one, other)
