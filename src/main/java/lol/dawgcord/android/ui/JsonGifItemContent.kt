/*
 * Draws one grid cell from a JSON GIF entry, choosing an id and a display url from fallback fields
 * for GifTile.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.str

internal class JsonGifItemContent(
    private val items: List<Any?>,
    private val vm: AppViewModel,
    private val onGif: (Any?) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        @Suppress("UNCHECKED_CAST")
        val c = items[index] as JsonObject
        // Entries with neither a url nor a src are not shown.
        val id = str(c, "url") ?: str(c, "src") ?: return@invoke
        // Prefers gif_src, then preview, then src; for example, an entry with only url gives
        // modelUrl equal to that url.
        val modelUrl = str(c, "gif_src") ?: str(c, "preview") ?: str(c, "src") ?: id
        // A missing width or height falls back to 1.
        GifTile(vm, id, modelUrl, int_(c, "width") ?: 1, int_(c, "height") ?: 1, onGif, str(c, "src") ?: modelUrl)
    }
}
