/*
 * Lists the targets that can be given a new channel overwrite. The first row swaps the adding
 * state for the member picker. The following rows show roles with no overwrite yet, highest
 * position first. Tapping a role first writes an overwrite through setOverwrite, passing
 * Perm.VIEW_CHANNEL only when the channel is private and zeros otherwise. It then opens that
 * role's overwrite editor.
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
import androidx.compose.runtime.MutableState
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
internal fun ColumnScope.PermissionsRoleRows(guild: Guild, adding: MutableState<Boolean>, pickingMember: MutableState<Boolean>, channel: Channel, vm: AppViewModel, isPrivate: Boolean, palette: Palette) {
    // adding is cleared so that only the member picker stays open.
    SettingsRow(
        label = t("Add a member…"),
        leadingIcon = Icons.Filled.People,
        onClick = { adding.value = false; pickingMember.value = true },
    )
    // This skips @everyone (guild.id) and any role that already has an overwrite, so no role is
    // offered twice. Positions 5, 2 and 9 list as 9, 5, 2.
    guild.roles.filter { it.id != guild.id && channel.overwrites.none { o -> o.id == it.id } }
        .sortedByDescending { it.position }.forEach { r ->
            SettingsRow(
                label = r.name,
                leading = { Box(Modifier.size(18.dp).clip(CircleShape).background(r.color.rgb() ?: palette.iconMuted)) },
                onClick = { adding.value = false; vm.setOverwrite(channel.id, r.id, 0, if (isPrivate) Perm.VIEW_CHANNEL else 0L, 0L); vm.nav.push(Route.ChannelSettings(channel.id, "overwrite", r.id)) },
            )
        }
}
