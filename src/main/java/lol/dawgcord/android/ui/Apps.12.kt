/*
 * Shows a select-menu message component as a tappable field that opens a sheet of its options, and
 * posts component interactions. Tapping the field sets the local open flag, which composes the
 * sheet; ComponentSelectOptions fills the picked list, and Send closes the sheet before launching
 * ComponentSelectSend on the view model. componentInteraction builds a type 3 interaction body
 * from the message's ids and the gateway session and posts it to /interactions.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.Snowflake
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
fun ComponentSelect(vm: AppViewModel, m: Message, c: JsonObject) {
    val p = DC.p
    var open by remember { mutableStateOf(false) }
    val options = c.arr("options")?.objects() ?: emptyList()
    // Without max_values this defaults to 1, so a single option can be chosen.
    val max = c.int_("max_values") ?: 1
    val shape = RoundedCornerShape(8.dp)
    // Only an explicit true disables the field; a missing or false value leaves it clickable.
    val enabled = c.bool("disabled") != true
    Row(
        Modifier
            .widthIn(min = 200.dp, max = 380.dp)
            .height(40.dp)
            .clip(shape)
            .background(p.input)
            .border(1.dp, p.border, shape)
            .clickable(enabled = enabled) { open = true }
            .padding(horizontal = 12.dp),
        Arrangement.Start, Alignment.CenterVertically
    ) {
        Text(c.str("placeholder") ?: t("Make a selection"), Modifier.weight(1f), color = p.muted,
            fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Icon(Icons.Filled.ExpandMore, null, tint = p.icon)

    }
    if (open) {
        // Remembered inside the if, so the list is created fresh each time the sheet opens and
        // discarded when it closes; earlier picks never carry over.
        val picked = remember { mutableStateListOf<String>() }
        DSheet({ open = false }) {
            Text(c.str("placeholder") ?: t("Make a selection"), Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = p.header, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Group(Modifier.padding(horizontal = 16.dp)) { ComponentSelectOptions(options, max, picked) }
            Spacer(Modifier.height(12.dp))
            DButton(t("Send"), {
                // The sheet is closed first, so it goes away at once whether or not the send later
                // succeeds.
                open = false
                vm.launch { ComponentSelectSend(vm, m, c, picked) }
            }, Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                enabled = picked.isNotEmpty())
                Spacer(Modifier.height(16.dp))
        }
    }
}

/** Sends a component interaction (type 3) for the given message. */
suspend fun AppViewModel.componentInteraction(m: Message, data: JsonObject) {
    // A message without an applicationId is attributed to its author's id instead.
    val appId = m.applicationId ?: m.author.id
    rest.post("/interactions", buildJsonObject {
        put("type", 3)
        put("application_id", appId)
        // guild_id and session_id are left out of the body entirely when null, not sent as null
        // values.
        m.guildId?.let { put("guild_id", it) }
        put("channel_id", m.channelId)
        put("message_id", m.id)
        put("message_flags", m.flags)
        gateway.currentSessionId?.let { put("session_id", it) }
        // A new nonce is made on each call, so two sends of the same data carry different nonces.
        put("nonce", Snowflake.now())
        put("data", data)
    })
}
