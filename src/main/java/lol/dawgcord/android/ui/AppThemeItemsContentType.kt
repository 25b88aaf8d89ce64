/*
 * Adapts a per-item content type function to the lazy list's index-based form.
 */
package lol.dawgcord.android.ui

internal class AppThemeItemsContentType(
    private val contentType: (@JvmSuppressWildcards ThemeChoice) -> Any?,
    private val items: List<ThemeChoice>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
