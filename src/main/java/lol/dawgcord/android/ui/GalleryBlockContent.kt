package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import kotlinx.serialization.json.JsonObject

// One square cell of the given size per gallery item.
@Composable
internal fun FlowRowScope.GalleryBlockContent(
    items: List<JsonObject>,
    cell: Dp,
) {
    // Every cell gets the same fixed square size; FlowRow wraps cells onto a new row when a line
    // fills.
    for (it in items) MediaItem(it, Modifier.size(cell))
}
