package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.data.Snowflake
import lol.dawgcord.android.i18n.t

/** Guild rows for inviting [userId] to one of your guilds. Only guilds you can create invites in
 *  are offered. On pick we create an invite for the guild's recent/first text channel, then send
 *  the user the invite link in a DM. */
@Composable
fun ColumnScope.GuildInviteItems(vm: AppViewModel, userId: String, onDismiss: () -> Unit, inviteTo: MutableState<Boolean>) {
    // canGuild is checked per guild with 1L, and guilds that fail it get no row.
    val guilds = vm.guilds.filter { vm.canGuild(it.id, Perm.CREATE_INSTANT_INVITE) }
    for (g in guilds) {
        // The lambda is rebuilt only when one of these keys changes. inviteTo is not a key and is
        // read at click time.
        val onClick = remember(vm, userId, g, onDismiss) {
            {
                // Flip back to the main list before dismissing.
                inviteTo.value = false
                onDismiss()
                // The sheet is already dismissed when this runs, so the result is reported only
                // through vm.toast.
                vm.launch {
                    runCatching {
                        // first throws if the guild has no text-like channel; runCatching turns
                        // that into the failure toast like any other error.
                        val ch = recentChannelIn(vm, g.id) ?: g.channels.first { it.isTextLike }
                        val code = vm.rest.createInvite(ch.id)
                            ?: error(t("Couldn't create an invite").toString())
                        // Reuse an existing 1:1 DM with the user if we have one, else open one.
                        val dm = vm.dms.firstOrNull { it.type == 1 && it.recipients.singleOrNull()?.id == userId }
                            ?: vm.rest.openDm(listOf(userId))
                            ?: error(t("Couldn't open the DM").toString())
                        vm.rest.sendMessage(dm.id, buildJsonObject {
                            put("content", vm.endpoints.invite(code))
                            put("nonce", Snowflake.now())
                        }, emptyList())
                    }.onSuccess { vm.toast = t("Invite sent") }
                        .onFailure { vm.toast = errorText(it) }
                }
            }
        }
        SettingsRow(g.name, leading = { GuildIcon(vm, g, 32.dp) }, onClick = onClick)
    }
}
