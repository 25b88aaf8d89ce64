package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import lol.dawgcord.android.data.Attachment
import lol.dawgcord.android.data.Message

/** Tiles of the media grid: one fixed-size [MediaTile] per attachment; opening a tile reports its index. */
@Composable
internal fun MediaGridContent(
    media: List<Attachment>,
    vm: AppViewModel,
    cell: Dp,
    m: Message,
    open: (Int, Int) -> Unit,
) {
    media.forEachIndexed { index, a ->
        val onOpen = remember(open, index) { { i: Int -> open(index, i) } }
        MediaTile(vm, a, Modifier.size(cell), m.guildId, onOpen)
    }
}
