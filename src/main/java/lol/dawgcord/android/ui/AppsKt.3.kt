/*
 * Shows a sheet of message commands for a message's channel and runs the one picked against that
 * message. Cached apps fill the list at once, and a coroutine keyed on the channel id then
 * replaces them with the loaded result. Apps are flattened into app–command pairs, so each row
 * knows which app to run and which icon to draw.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// Sheet listing the message commands (command type 3) of the apps in a message's channel.
@Composable
fun MessageAppsSheet(vm: AppViewModel, m: Message, onDismiss: () -> Unit) {
    val p = DC.p
    // If the channel can't be found, nothing is composed, so no sheet appears.
    val channel = vm.channelById(m.channelId) ?: return
    // Seed from the cache, then load the channel's apps once per channel.
    var apps by remember(channel.id) { mutableStateOf(CommandIndex.cached(channel.id)) }
    LaunchedEffect(channel.id) {
        apps = CommandIndex.load(vm, channel)
    }
    // Example: apps with command types [1, 3] and [3] give two pairs, in app order. A null list
    // gives no pairs.
    val cmds = apps.orEmpty().flatMap { app -> app.commands.filter { it.int_("type") == 3 }.map { app to it } }

    DSheet(onDismiss) {
        Text(t("Apps"), color = p.header, fontWeight = FontWeight.Bold, fontSize = 18.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
        // Null means there was no cached list and loading hasn't finished. A loaded list with no
        // type-3 commands shows the empty state instead.
        if (apps == null) {
            Loading()
        } else if (cmds.isEmpty()) {
            EmptyState(t("No apps here yet"), t("Apps with message commands show them here."), Icons.Filled.Apps)
        } else {
            Group(Modifier.padding(horizontal = 16.dp)) {
                for ((app, cmd) in cmds) {
                    // A tap runs the command first and then closes the sheet.
                    DCell(
                        title = cmd.str("name").orEmpty(),
                        leading = { AppIcon(vm, app, 24.dp) },
                        onClick = {
                            vm.runMessageCommand(channel, app, cmd, m)
                            onDismiss()
                        },
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))
    }
}
