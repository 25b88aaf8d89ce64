/*
 * Shows a guild's channels as settings rows with up and down arrows, and an optional first row for
 * editing the category itself. It also picks each row's icon. Tapping a row pushes that channel's
 * settings route. The arrows call moveChannelUp or moveChannelDown, which reorder a copy of the
 * list and pass vm.moveChannels each channel's id, new index and unchanged parent id.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Lock
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.Palette

@Composable
fun ColumnScope.ChannelsPageContent(cat: Channel?, vm: AppViewModel, channels: List<Channel>, p: Palette, guild: Guild) {
    // The extra row appears only when a category is given, and it opens that category's own
    // settings rather than one of its channels.
    if (cat != null) {
        SettingsRow(t("Edit Category"), icon = Icons.Filled.Tag, onClick = { vm.nav.push(Route.ChannelSettings(cat.id)) })
    }
    // The index sets both the arrow limits and the swap position; a channel with no name gets an
    // empty label.
    channels.forEachIndexed { index, c ->
        SettingsRow(
            c.name ?: "",
            icon = channelIcon(c, vm),
            trailing = {
                // Up/down buttons move the channel one place; disabled at the ends of the list.
                Row(verticalAlignment = Alignment.Top) {
                    // Padding comes after clickable, so the whole 34dp circle takes the tap while
                    // the glyph fills 22dp; the enabled guard keeps index - 1 from reaching -1.
                    Icon(
                        Icons.Filled.ArrowUpward, contentDescription = t("Move Up"),
                        modifier = Modifier.size(34.dp).clip(CircleShape)
                            .clickable(enabled = index > 0) { moveChannelUp(channels, vm, guild, index) }
                            .padding(6.dp),
                        tint = if (index > 0) p.icon else p.iconMuted.copy(alpha = 0.3f),
                    )
                    // Disabled on the last row so index + 1 never passes lastIndex, and the dimmed
                    // tint shows this.
                    Icon(
                        Icons.Filled.ArrowDownward, contentDescription = t("Move Down"),
                        modifier = Modifier.size(34.dp).clip(CircleShape)
                            .clickable(enabled = index < channels.lastIndex) { moveChannelDown(channels, vm, guild, index) }
                            .padding(6.dp),
                        tint = if (index < channels.lastIndex) p.icon else p.iconMuted.copy(alpha = 0.3f),
                    )
                }
            },
            onClick = { vm.nav.push(Route.ChannelSettings(c.id)) },
        )
    }
}

// Swaps the channel with its neighbour and sends every channel's new position.
private fun moveChannelUp(list: List<Channel>, vm: AppViewModel, guild: Guild, i: Int) {
    // Working on a copy leaves the shown list untouched. For [A, B, C] and i = 2 the copy becomes
    // [A, C, B], so the call sends A at 0, C at 1 and B at 2.
    val swapped = list.toMutableList().apply { java.util.Collections.swap(this, i, i - 1) }
    vm.moveChannels(guild.id, swapped.mapIndexed { idx, ch -> Triple(ch.id, idx, ch.parentId) })
}
private fun moveChannelDown(list: List<Channel>, vm: AppViewModel, guild: Guild, i: Int) {
    // For i = 0 in [A, B, C] the copy becomes [B, A, C]. Parent ids are sent unchanged, so a move
    // never takes a channel out of its category.
    val swapped = list.toMutableList().apply { java.util.Collections.swap(this, i, i + 1) }
    vm.moveChannels(guild.id, swapped.mapIndexed { idx, ch -> Triple(ch.id, idx, ch.parentId) })
}

// Row icon by channel kind; a channel hidden from @everyone shows a lock.
internal fun channelIcon(c: Channel, vm: AppViewModel): ImageVector = when {
    // Checked first, so a hidden category or voice channel shows the lock instead of its kind
    // icon; a nonzero result of the and means the deny mask holds the VIEW_CHANNEL bit.
    c.overwrites.any { it.id == c.guildId && (it.deny and Perm.VIEW_CHANNEL) != 0L } -> Icons.Filled.Lock
    c.isCategory -> Icons.Filled.Folder
    c.isVoice -> Icons.AutoMirrored.Filled.VolumeUp
    c.isForum || c.isThread -> Icons.Filled.Forum
    c.type == Channel.NEWS -> Icons.Filled.Campaign
    else -> Icons.Filled.Tag
}
