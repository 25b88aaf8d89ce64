/*
 * Shows a lock switch that makes a channel or category private. It edits the overwrite whose id
 * equals the guild id and sends it as type 0. Only the VIEW_CHANNEL bit changes; every other bit
 * of the existing allow and deny masks is kept.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.t

@Composable
internal fun ColumnScope.PermissionsPrivateSwitch(
    channel: Channel,
    isPrivate: Boolean,
    guild: Guild,
    vm: AppViewModel,
) {
    val isCategory = channel.isCategory
    // The callback is rebuilt whenever channel, guild or vm changes, so it always looks up the
    // existing overwrite in the current channel.
    SwitchRow(
        if (isCategory) t("Private Category") else t("Private Channel"),
        isPrivate,
        remember(channel, guild, vm) {
            { priv: Boolean ->
                val existing = channel.overwrites.firstOrNull { it.id == guild.id }
                // Bit 0x400 on the overwrite keyed by the guild id: private sets it in deny,
                // and it is always cleared from allow.
                val newAllow = (existing?.allow ?: 0L) and Perm.VIEW_CHANNEL.inv()
                val newDeny = if (priv) {
                    (existing?.deny ?: 0L) or Perm.VIEW_CHANNEL
                } else {
                    (existing?.deny ?: 0L) and Perm.VIEW_CHANNEL.inv()
                }
                // With no existing overwrite, both masks start at 0. Turning private off then
                // sends allow=0 and deny=0.
                vm.setOverwrite(channel.id, guild.id, 0, newAllow, newDeny)
            }
        },
        icon = Icons.Filled.Lock,
    )
}
