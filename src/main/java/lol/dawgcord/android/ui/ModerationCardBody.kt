/*
 * Renders one member's moderation actions as SettingsRow entries, each shown only when its
 * matching permission flag is true. Rows do one of three things: call an AppViewModel action
 * directly, collect input through vm.confirm and then pass it on, or set one of two shared
 * MutableState flags. The mute and deafen labels and targets come from the current VoiceState. The
 * timeout row either removes a timeout or starts one, depending on member.timedOut(). Rows appear
 * in a fixed order: nickname, mute, deafen, disconnect, timeout, kick, ban.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.HourglassBottom
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.Shield
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lol.dawgcord.android.data.Member
import lol.dawgcord.android.data.VoiceState
import lol.dawgcord.android.i18n.t

class ModerationCardBody(
    private val canNick: Boolean,
    private val vm: AppViewModel,
    private val name: String,
    private val member: Member?,
    private val guildId: String,
    private val userId: String,
    private val canMute: Boolean,
    private val vs: VoiceState?,
    private val canDeafen: Boolean,
    private val canMove: Boolean,
    private val canTimeout: Boolean,
    private val canKick: Boolean,
    private val canBan: Boolean,
    private val timeoutPicker: MutableState<Boolean>,
    private val banPicker: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
    if (canNick) {
        SettingsRow(
            label = t("Change Nickname"),
            icon = Icons.Filled.Edit,
            onClick = remember(vm, name, member, guildId, userId) {
                {
                    vm.confirm(
                        t("Change Nickname"),
                        t("Set a nickname for %s in this server. Leave it empty to reset.", name),
                        t("Save"),
                        false,
                        member?.nick ?: "",
                    ) { vm.setNickname(guildId, userId, it) }
                }
            },
        )
    }
    if (canMute) {
        // A null VoiceState counts as not muted, so the row reads "Server Mute" and a click sends
        // true. Because vs is a remember key, the value sent always follows the latest state.
        val muted = vs?.mute == true
        SettingsRow(
            label = if (muted) t("Server Unmute") else t("Server Mute"),
            icon = Icons.Filled.Shield,
            onClick = remember(vm, guildId, userId, vs) { { vm.serverMute(guildId, userId, !(vs?.mute == true)) } },
        )
    }
    if (canDeafen) {
        // Same rule as mute: a null vs or deaf false gives "Server Deafen", and a click sends
        // true.
        val deaf = vs?.deaf == true
        SettingsRow(
            label = if (deaf) t("Server Undeafen") else t("Server Deafen"),
            icon = Icons.Filled.Shield,
            onClick = remember(vm, guildId, userId, vs) { { vm.serverDeafen(guildId, userId, !(vs?.deaf == true)) } },
        )
    }
    if (canMove) {
        SettingsRow(
            label = t("Disconnect"),
            icon = Icons.Filled.Logout,
            onClick = remember(vm, guildId, userId) { { vm.disconnectVoice(guildId, userId) } },
        )
    }
    if (canTimeout) {
        // A null member counts as not timed out, so the row opens the duration picker. The removal
        // call passes null where a duration in minutes would otherwise go.
        if (member?.timedOut() == true) {
            SettingsRow(
                label = t("Remove Timeout"),
                icon = Icons.Filled.HourglassBottom,
                onClick = remember(vm, guildId, userId) { { vm.timeout(guildId, userId, null, null) } },
            )
        } else {
            // Only raises timeoutPicker. The vm.timeout call with a duration happens in
            // TimeoutDurationOptions, which also clears the flag.
            SettingsRow(
                label = t("Timeout %s", name),
                icon = Icons.Filled.HourglassBottom,
                destructive = true,
                onClick = remember { { timeoutPicker.value = true } },
            )
        }
    }
    if (canKick) {
        SettingsRow(
            label = t("Kick %s", name),
            icon = Icons.Filled.PersonRemove,
            destructive = true,
            onClick = remember(vm, name, guildId, userId) {
                {
                    vm.confirm(
                        t("Kick '%s' from server", name),
                        t("Are you sure you want to kick %s from the server? They will be able to rejoin again with a new invite.", name),
                        t("Kick"),
                        input = t("Reason for kick"),
                    ) { reason ->
                        // A blank reason is sent as no reason
                        vm.kick(guildId, userId, if (reason.isBlank()) null else reason)
                    }
                }
            },
        )
    }
    // The ban row only raises banPicker, and no ban request is sent from this class.
    if (canBan) {
        SettingsRow(
            label = t("Ban %s", name),
            icon = Icons.Filled.Gavel,
            destructive = true,
            onClick = remember { { banPicker.value = true } },
        )
    }
    }

}
