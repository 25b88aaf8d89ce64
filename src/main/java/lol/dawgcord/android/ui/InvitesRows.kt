/*
 * Lists each invite as a settings row titled with its code, with a details line, the inviter's
 * avatar, a revoke icon and a row action that copies the invite link. Revoking runs the REST
 * delete inside vm.launch. Success increments tick, a counter owned by the caller, and failure
 * shows a toast; the invites list itself is not changed here.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import lol.dawgcord.android.data.Invite
import lol.dawgcord.android.data.parseTime
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun ColumnScope.InvitesRows(
    invites: SnapshotStateList<Invite>, vm: AppViewModel, p: Palette,
    tick: MutableState<Int>,
) {
    invites.forEach { invite ->
        val expires = parseTime(invite.expiresAt)
        // listOfNotNull drops a missing inviter, channel or expiry before joining with " · ". The
        // uses part is always present: uses 3 with maxUses 10 gives "3/10", maxUses 0 or null
        // gives "3", and null uses count as 0.
        val details = listOfNotNull(
            invite.inviter?.let { t("by %s", it.displayName) },
            invite.channelName?.let { "#$it" },
            t("%s uses", "${invite.uses ?: 0}${invite.maxUses?.takeIf { it > 0 }?.let { "/$it" } ?: ""}"),
            expires?.let { t("expires %s", it.formatDateTime()) },
        ).joinToString(" · ")
        SettingsRow(
            invite.code,
            details = details,
            avatar = {
                invite.inviter?.let { Avatar(vm.endpoints.avatar(it, 64), it.displayName, 32.dp) }
            },
            trailing = {
                val onRevoke: () -> Unit = remember(vm, invite) {
                    {
                        vm.launch {
                            // runCatching routes any exception from deleteInvite to the toast
                            // instead of letting it escape the coroutine.
                            runCatching { vm.rest.deleteInvite(invite.code) }
                                .onSuccess { tick.value++ }
                                .onFailure { vm.setToast(errorText(it)) }
                        }
                    }
                }
                Icon(Icons.Filled.Delete, t("Revoke"), tint = p.danger, modifier = Modifier.size(32.dp).clip(CircleShape).clickable(onClick = onRevoke).padding(6.dp))
            },
            action = remember(vm, invite) { { vm.copyToClipboard(vm.endpoints.invite(invite.code), t("Link copied")) } },
        )
    }
}
