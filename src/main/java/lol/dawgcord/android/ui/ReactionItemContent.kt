/*
 * Renders one row in a lazy list of users who reacted to a message, showing an avatar, the name
 * shown in the message's guild and the user's handle. Tapping the row runs an OpenProfileAction
 * for that user. The signed-in user's own row also gets a small secondary Remove button that runs
 * a ToggleReactionAction, but only when a reaction is supplied. Item must be called inside a
 * LazyItemScope with an index within items.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.Reaction
import lol.dawgcord.android.data.User
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

class ReactionItemContent(
    private val items: List<User>,
    private val vm: AppViewModel,
    private val message: Message,
    private val palette: Palette,
    private val reaction: Reaction?,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // The index must be in 0 until items.size, or this list lookup throws.
        val u = items[index]
        // The handler is keyed on vm, u and message, so one instance is reused across
        // recompositions until any of them changes.
        val onClick = remember(vm, u, message) { OpenProfileAction(vm, u, message) }
        Row(
            modifier = Modifier.fillMaxWidth().pressable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            UserAvatar(vm, u.id, 36.dp, user = u, guildId = message.guildId, fallbackColor = palette.sheet)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(vm.nameIn(message.guildId, u.id), color = palette.header,
                    fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text(u.handle, color = palette.muted, fontSize = 13.sp)
            }
            // Only the current user's own row can remove their reaction
            if (u.id == vm.me?.id && reaction != null) {
                val tRemove = t("Remove")
                // reaction was null-checked above, so it smart-casts to the non-null type that
                // ToggleReactionAction requires.
                val onRemove = remember(vm, message, reaction) { ToggleReactionAction(vm, message, reaction) }
                DButton(tRemove, kind = ButtonKind.SECONDARY, onClick = onRemove, small = true)
            }
        }
    }
}
