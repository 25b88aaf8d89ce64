/*
 * Maps a list index to the key function's key for that item.
 */
package lol.dawgcord.android.ui

internal class AppThemeItemsKey(
    private val key: (@JvmSuppressWildcards ThemeChoice) -> Any,
    private val items: List<ThemeChoice>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
