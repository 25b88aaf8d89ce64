/*
 * Draws one cell of a lazy grid from a list of favorite GIFs, passing the indexed entry's fields
 * to GifTile.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

private class GifItemContent(
    private val items: List<Any?>,
    private val vm: AppViewModel,
    private val onGif: (Any?) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        @Suppress("UNCHECKED_CAST")
        val gif = items[index] as FavoriteGif
        GifTile(vm, gif.url, gif.src, gif.width, gif.height, onGif)
    }
}
