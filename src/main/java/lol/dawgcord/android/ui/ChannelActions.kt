/*
 * Builds the action list for a channel's bottom sheet. Each entry is chosen from the channel's
 * kind (category, voice, direct message, group DM or guild channel), the user's permissions, and
 * the muted and dev flags. Taps call into AppViewModel and usually dismiss the sheet through
 * close(). The caller owns the muted flag and the notificationPage state. Destructive actions
 * close the sheet first and then open a dialog through m.confirm, whose trailing lambda holds the
 * real work.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PostAdd
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

@Composable
internal fun ColumnScope.ChannelActions(
    channel: Channel,
    m: AppViewModel,
    close: () -> Unit,
    muted: Boolean,
    notificationPage: MutableState<Boolean>,
    dev: Boolean,
) {
    if (!channel.isCategory) {
        // Categories get no entry here; for other channels the read mark is sent before the sheet
        // is dismissed.
        SheetAction(t("Mark As Read"), Icons.Filled.DoneAll, { m.markRead(channel.id, true); close() })
    }
    // The label and icon describe what the tap will do. When muted is true the entry shows the
    // bell icon and calls muteChannel(channel, false).
    SheetAction(
        if (muted) t("Unmute Channel") else t("Mute Channel"),
        if (muted) Icons.Filled.Notifications else Icons.Filled.NotificationsOff,
        { m.muteChannel(channel, !muted); close() },
    )
    if (channel.guildId != null && !channel.isVoice) {
        // This entry does not call close(). It sets the caller-owned notificationPage flag so the
        // sheet can switch views, and it appears only for guild channels that are not voice
        // channels.
        SheetAction(t("Notification Settings"), Icons.Filled.Notifications, { notificationPage.value = true })
    }
    // Permission bit 1: create invites
    if (channel.guildId != null && m.can(channel, Perm.CREATE_INSTANT_INVITE) && !channel.isCategory) {
        SheetAction(t("Invite People"), Icons.Filled.PersonAdd, {
            // The sheet is dismissed first, then the channel and guild ids are stored on the view
            // model for the invite sheet.
            close()
            m.inviteChannel = channel.id
            m.inviteSheetFor = channel.guildId
        })
    }
    // Permission bits 16 and 268435456: manage channels / manage permissions
    if (channel.guildId != null && (m.can(channel, Perm.MANAGE_CHANNELS) || m.can(channel, Perm.MANAGE_ROLES))) {
        SheetAction(if (channel.isCategory) t("Edit Category") else t("Edit Channel"), Icons.Filled.Settings, { close(); m.nav.push(Route.ChannelSettings(channel.id)) })
    }
    // Unlike the edit check, this uses the guild-level permission through canGuild, not a
    // per-channel check.
    if (channel.isCategory && m.canGuild(channel.guildId, Perm.MANAGE_CHANNELS)) {
        // The route receives both the guild id and this category's id.
        SheetAction(t("Create Channel"), Icons.Filled.PostAdd, { close(); m.nav.push(Route.CreateChannel(channel.guildId ?: "", channel.id)) })
    }
    // Channel type 1: direct message
    if (channel.type == 1) {
        // The first recipient is treated as the DM peer. If recipients is empty, no Profile entry
        // is shown.
        val peer = channel.recipients.firstOrNull()
        if (peer != null) SheetAction(t("Profile"), Icons.Filled.Person, { close(); m.openProfile(peer.id, null) })
    }
    if (channel.isDm) {
        // The label reflects the pin state at composition time, and the tap flips it.
        SheetAction(if (m.isPinnedDm(channel.id)) t("Unpin") else t("Pin"), Icons.Filled.PushPin, { m.togglePinnedDm(channel.id); close() })
    }
    // Channel type 3: group DM
    if (channel.type == 3) {
        SheetAction(t("Customize Group"), Icons.Filled.Edit, { close(); m.nav.push(Route.ChannelInfo(channel.id)) })
    }
    if (!channel.isDm) {
        // For guild "g1" and channel "c2", the copied text is the web endpoint followed by
        // "/channels/g1/c2".
        SheetAction(t("Copy Link"), Icons.Filled.Link, { m.copyToClipboard("${m.endpoints.web}/channels/${channel.guildId}/${channel.id}"); close() })
    }
    // DM ids can always be copied; other channel ids only in developer mode.
    if (dev || channel.isDm) {
        SheetAction(t("Copy Channel ID"), Icons.Filled.Badge, { m.copyToClipboard(channel.id); close() })
    }
    // At most one destructive entry appears: Close DM for type 1, Leave Group for type 3, or
    // delete for guild channels where MANAGE_CHANNELS is granted.
    if (channel.type == 1) {
        SheetAction(t("Close DM"), Icons.Filled.Delete, { m.closeDm(channel.id); close() }, danger = true)
    } else if (channel.type == 3) {
        SheetAction(t("Leave Group"), Icons.AutoMirrored.Filled.ExitToApp, {
            close()
            // The handover warning needs both ownership and a non-empty recipient list. An owner
            // with no recipients sees the plain warning.
            val iOwn = channel.ownerId == m.me?.id && channel.recipients.isNotEmpty()
            m.confirm(
                t("Leave '%s'", channel.title),
                if (iOwn) {
                    t("You own this group, so it is handed to someone else when you leave. You won't be able to rejoin unless you are re-invited.")
                } else {
                    t("Are you sure you want to leave? You won't be able to rejoin unless you are re-invited.")
                },
                t("Leave Group"),
            ) { m.leaveGroup(channel) }
        }, danger = true)
    } else if (channel.guildId != null && m.can(channel, Perm.MANAGE_CHANNELS)) {
        SheetAction(
            if (channel.isCategory) t("Delete Category") else t("Delete Channel"),
            Icons.Filled.Delete,
            {
                close()
                // The title and wording follow category versus channel. deleteChannel runs only
                // from the confirm callback.
                m.confirm(
                    if (channel.isCategory) t("Delete Category") else t("Delete Channel"),
                    t("Are you sure you want to delete %s? This cannot be undone.", channel.name ?: ""),
                    t("Delete"),
                ) { m.deleteChannel(channel.id) }
            },
            danger = true,
        )
    }
}
