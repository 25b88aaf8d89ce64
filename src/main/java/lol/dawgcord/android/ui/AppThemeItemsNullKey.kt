/*
 * Content type function that gives null for every theme choice.
 */
package lol.dawgcord.android.ui

internal object AppThemeItemsNullKey : (@JvmSuppressWildcards ThemeChoice) -> Any? {
    override fun invoke(item: @JvmSuppressWildcards ThemeChoice) = null
}
