/*
 * Renders one search hit as a rounded card with an optional muted channel label, then the message
 * row, then bottom spacing. The card press and the row's onClick both call openChannelById with
 * the same channel and message ids, so either tap navigates identically.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.ui.theme.DC

// A search-result card: the channel label (non-DM channels only) above the message.
// Tapping the card opens the message's channel and jumps to the message.
@Composable
fun ResultMessage(vm: AppViewModel, m: Message) {
    val p = DC.p
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(p.card)
            .pressable { openChannelById(vm, m.channelId, m.id) }
    ) {
        val channel: Channel? = vm.channelById(m.channelId)?.takeIf { !it.isDm }
        if (channel != null) {
            // A null channel name renders as a bare "#".
            Text(
                "#" + (channel.name ?: ""),
                Modifier.padding(start = 16.dp, top = 8.dp),
                color = p.muted,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        MessageItem(vm, m, vm.channelById(m.channelId), false, false, onClick = { openChannelById(vm, m.channelId, m.id) })
        // Leaves 8dp inside the card below the message row.
        Spacer(Modifier.height(8.dp))
    }
}
