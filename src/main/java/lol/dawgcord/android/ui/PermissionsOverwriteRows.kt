/*
 * Builds the overwrite section of a channel's permission settings: a fixed @everyone row, then one
 * row for every other overwrite, with roles before members. Every row pushes the same
 * ChannelSettings "overwrite" route, carrying the target id, so each row opens the editor for that
 * overwrite.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun ColumnScope.PermissionsOverwriteRows(vm: AppViewModel, channel: Channel, guild: Guild, palette: Palette) {
    // The @everyone entry always shows, even with no overwrite, and it uses guild.id as its target
    // id.
    SettingsRow(
        label = "@everyone",
        leadingIcon = Icons.Filled.People,
        onClick = { vm.nav.push(Route.ChannelSettings(channel.id, "overwrite", guild.id)) },
    )
    // The guild.id overwrite is dropped because the @everyone row already covers it. sortedBy is
    // stable, so with roles A, B and member C in any mix, roles keep their order, followed by
    // members.
    channel.overwrites.filter { it.id != guild.id }.sortedBy { if (it.isRole) 0 else 1 }.forEach { ow ->
        if (ow.isRole) {
            // The role may no longer exist. In that case the label falls back to "Deleted Role"
            // and the dot uses the muted icon colour.
            val r = guild.roles.find { it.id == ow.id }
            SettingsRow(
                label = r?.name ?: t("Deleted Role"),
                leading = { Box(Modifier.size(22.dp).clip(CircleShape).background(r?.color.rgb() ?: palette.iconMuted)) },
                onClick = { vm.nav.push(Route.ChannelSettings(channel.id, "overwrite", ow.id)) },
            )
        } else {
            // Non-role overwrites are members, whose names and avatars are resolved in the guild.
            SettingsRow(
                label = vm.nameIn(guild.id, ow.id),
                leading = { UserAvatar(vm, ow.id, 24.dp, guildId = guild.id) },
                onClick = { vm.nav.push(Route.ChannelSettings(channel.id, "overwrite", ow.id)) },
            )
        }
    }
}
