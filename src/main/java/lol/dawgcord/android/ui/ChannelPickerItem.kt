/*
 * Draws one tappable row of a lazy channel list, looked up by index in items, and hands the tapped
 * channel's id to onPick. DM channels lead with a 32dp avatar or group icon, other channels with a
 * tag icon, followed by a one-line name cut off with an ellipsis.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.ui.theme.Palette

private class ChannelPickerItem(private val items: List<Channel>, private val onPick: (String) -> Unit, private val vm: AppViewModel, private val p: Palette) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        // i must be a valid index into items; an index out of range throws instead of drawing an
        // empty row.
        val ch = items[i]
        Row(Modifier.fillMaxWidth().pressable { onPick(ch.id) }
            .padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            if (ch.isDm) {
                // Type 1 DMs with a recipient show that user's avatar; other DMs get a group icon.
                val peer = ch.recipients.firstOrNull()
                if (ch.type == 1 && peer != null) {
                    UserAvatar(vm, peer.id, 32.dp, user = peer, showStatus = false)
                } else {
                    GroupIcon(vm, ch, 32.dp)
                }
            } else {
                // Non-DM channels get a 22dp tag icon, smaller than the 32dp DM images, tinted
                // from the palette.
                Icon(Icons.Filled.Tag, null, Modifier.size(22.dp), tint = p.channelIcon)
            }
            Spacer(Modifier.width(12.dp))
            // DMs show title while other channels show name, which becomes an empty string when
            // null so the row still draws.
            Text(if (ch.isDm) ch.title else ch.name.orEmpty(), color = p.text, fontSize = 15.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
