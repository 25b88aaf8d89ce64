/*
 * Builds the action rows of a call settings sheet for one channel. A Show Chat row appears for
 * messageable channels and opens the channel. An Invite to Voice row appears only in guild
 * channels where the user may create instant invites. Each row's click calls onDismiss first and
 * then runs its action on the view model.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.t

internal class CallSettingsSheetActions(private val channel: Channel, private val onDismiss: () -> Unit, private val vm: AppViewModel) :
    @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(receiver: ColumnScope) {
        if (channel.isMessageable) {
            var showChat: String = t("Show Chat")
            var chatBubble: ImageVector = Icons.Filled.ChatBubble
            val onClick: () -> Unit = {
                onDismiss()
                vm.openChannel(channel)
            }
            SettingsRow(
                showChat,
                icon = chatBubble,
                chevron = false,
                onClick = onClick,
            )
        }
        // The invite row is only offered in guild channels where permission bit 1 is granted.
        if (channel.guildId != null && vm.can(channel, Perm.CREATE_INSTANT_INVITE)) {
            // The divider is only drawn when the chat row sits above the invite row.
            if (channel.isMessageable) {
                RowDivider()
            }
            var inviteToVoice: String = t("Invite to Voice")
            var personAdd: ImageVector = Icons.Filled.PersonAdd
            // Stores the channel id and its guild id on the view model after the sheet is
            // dismissed.
            val onClick: () -> Unit = {
                onDismiss()
                vm.inviteChannel = channel.id
                vm.inviteSheetFor = channel.guildId
            }
            SettingsRow(
                inviteToVoice,
                icon = personAdd,
                chevron = false,
                onClick = onClick,
            )
        }
    }
}
