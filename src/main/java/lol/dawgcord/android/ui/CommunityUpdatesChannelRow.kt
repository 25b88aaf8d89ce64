/*
 * Shows the guild's public updates channel name, or None when the lookup returns null, and on tap
 * sets the shared picking state to the public_updates_channel_id key.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t

@Composable
fun ColumnScope.CommunityUpdatesChannelRow(
    guild: Guild,
    picking: MutableState<String?>,
) {
    SettingsRow(
        t("Community Updates Channel"),
        value = guild.channelName(guild.publicUpdatesChannelId) ?: t("None")
    ) { picking.value = "public_updates_channel_id" }
}
