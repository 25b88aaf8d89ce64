package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import lol.dawgcord.android.data.Attachment
import lol.dawgcord.android.data.FileMeta
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.ui.theme.Palette

/** The i-th media thumbnail tile: the encrypted thumbnail or the plain image,
 *  with a play icon for videos. */
internal class MediaGridItem(
    private val items: List<Triple<Message, Attachment, FileMeta?>>,
    private val media: List<Triple<Message, Attachment, FileMeta?>>,
    private val loadMore: () -> Unit,
    private val palette: Palette,
    private val jump: (Message) -> Unit,
    private val vm: AppViewModel,
) {
    @Composable
    fun LazyGridItemScope.Content(i: Int) {
        // items is what gets indexed, but the page trigger compares against media, so only the
        // tile matching media's last attachment loads more.
        val (msg, att, meta) = items[i]
        // The last media tile coming into view loads the next page.
        if (media.lastOrNull()?.second?.id == att.id) {
            // Keyed on att.id, so loadMore runs once while this tile is the tail of media. After a
            // new page arrives, the tail has a new id and the trigger re-arms.
            LaunchedEffect(att.id) { loadMore() }
        }
        // Both click lambdas are rebuilt only when one of these inputs changes, so pressable keeps
        // the same handlers across recompositions.
        val tapOpen = remember(meta, jump, msg, media, vm, att) { openMedia(meta, jump, msg, media, vm, att) }
        val longJump = remember(jump, msg) { jumpTo(jump, msg) }
        Box(
            Modifier
                .aspectRatio(1f)
                .clip(RoundedCornerShape(8.dp))
                .background(palette.modSubtle)
                .pressable(onClick = tapOpen, onLongClick = longJump),
            contentAlignment = Alignment.TopStart,
        ) {
            // When meta is present, the thumbnail goes through EncryptedThumb with vm. Otherwise
            // Coil loads proxyUrl, falling back to url.
            if (meta != null) {
                EncryptedThumb(vm, att.url, meta)
            } else {
                AsyncImage(
                    model = att.proxyUrl ?: att.url,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            // Either signal marks a video. When meta is null, the == true check makes that half
            // false.
            if (att.isVideo || (meta?.contentType?.startsWith("video/") == true)) {
                Icon(
                    Icons.Filled.PlayCircle,
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.Center).size(30.dp),
                    tint = Color.White,
                )
            }
        }
    }
}
