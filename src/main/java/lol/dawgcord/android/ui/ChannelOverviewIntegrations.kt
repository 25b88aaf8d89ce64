/*
 * Adds up to two navigation rows to a channel's settings overview, each shown only when the user
 * holds the matching permission on that channel. Each row pushes a ChannelSettings route for the
 * channel's id with a page key.
 */
package lol.dawgcord.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Webhook
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

@Composable
fun ChannelOverviewIntegrations(vm: AppViewModel, channel: Channel) {
    // Permission bit 1 shl 28 gates the permissions page
    if (vm.can(channel, Perm.MANAGE_ROLES)) {
        // Keying remember on vm and channel keeps the same click lambda across recompositions
        // until either one changes.
        SettingsRow(t("Permissions"), icon = Icons.Filled.Shield, onClick = remember(vm, channel) { { vm.nav.push(Route.ChannelSettings(channel.id, "perms")) } })
    }
    // Permission bit 1 shl 29 gates the webhooks page
    if (!channel.isCategory && !channel.isVoice && vm.can(channel, Perm.MANAGE_WEBHOOKS)) {
        SettingsRow(t("Integrations"), icon = Icons.Filled.Webhook, title2 = t("Webhooks"), onClick = remember(vm, channel) { { vm.nav.push(Route.ChannelSettings(channel.id, "webhooks")) } })
    }
}
