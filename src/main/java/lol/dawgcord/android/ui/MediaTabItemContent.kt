/*
 * Draws one square thumbnail cell of a lazy media grid from the attachment at index i, clipped to
 * rounded corners over the palette's subtle background. Tapping it opens the view model's lightbox
 * over every attachment found in media, starting at the tapped one.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import lol.dawgcord.android.data.Attachment
import lol.dawgcord.android.ui.theme.Palette

class MediaTabItemContent(
    private val items: List<Pair<Any, Attachment>>,
    private val p: Palette,
    private val media: List<Any>,
    private val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope, i: Int) {
        // Only the attachment half of each pair is used, and i must be a valid index into items or
        // the lookup throws.
        val (_, a) = items[i]
        // The handler is remembered with media, vm and a as keys, so it is rebuilt only when one
        // of them changes. Example: for media [Pair(m, A), B] and a = B, the list becomes [A, B]
        // and the lightbox opens at 1; if a is absent, indexOf gives -1, which is raised to 0.
        Box(
            Modifier
                .aspectRatio(1f)
                .clip(RoundedCornerShape(6.dp))
                .background(p.modSubtle)
                .clickable(
                    onClick = remember(media, vm, a) { mediaTabClick(media, vm, a) },
                ),
        ) {
            // Loads proxyUrl when it is non-null and falls back to url otherwise.
            AsyncImage(
                model = a.proxyUrl ?: a.url,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

// Opens the viewer over the tab's attachments (entries may be message-attachment pairs), at [a].
private fun mediaTabClick(media: List<Any>, vm: AppViewModel, a: Attachment): () -> Unit = {
    val atts = media.mapNotNull { ((it as? Pair<*, *>)?.second ?: it) as? Attachment }
    vm.openLightboxAt(atts, atts.indexOf(a).coerceAtLeast(0))
}
