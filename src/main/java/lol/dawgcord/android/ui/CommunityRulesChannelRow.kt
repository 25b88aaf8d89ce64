/*
 * Shows the guild's rules channel name, or None when the lookup returns null, and on tap writes
 * the rules_channel_id key into the shared picking state.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t

@Composable
fun ColumnScope.CommunityRulesChannelRow(
    guild: Guild,
    picking: MutableState<String?>,
) {
    SettingsRow(
        t("Rules Channel"),
        value = guild.channelName(guild.rulesChannelId) ?: t("None")
    ) { picking.value = "rules_channel_id" }
}
