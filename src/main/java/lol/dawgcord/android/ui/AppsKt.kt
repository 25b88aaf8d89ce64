/*
 * Builds a bottom sheet for filling in and sending one app's slash command in a channel. The path
 * state walks down the command tree: picking a subcommand appends to it, and the back arrow pops
 * it. Each recomposition re-reads the current level's options from CommandInput. The entered
 * values and the opened optional options are kept per command and path. Both are passed to the
 * view model when loading choices and when sending.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.CommandInput
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// Shows the required options plus the optional ones the user opened; a subcommand
// level instead lists the subcommands to pick from.
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CommandSheet(
    vm: AppViewModel,
    channel: Channel,
    app: AppCommands,
    command: JsonObject,
    initialPath: List<JsonObject> = emptyList(),
    onDismiss: () -> Unit,
) {
    val p = DC.p
    // Keyed on command alone, so initialPath only seeds the path when the sheet first shows or the
    // command changes.
    var path by remember(command) { mutableStateOf(initialPath) }
    val options = CommandInput.options(command, path)
    val group = CommandInput.isSubcommandLevel(options)
    // Keyed on command and path, so stepping into a subcommand or back out starts with empty
    // values and no opened optionals.
    val values = remember(command, path) { CommandValues() }
    val added = remember(command, path) { mutableStateListOf<String>() }
    // Not keyed, so a send in progress keeps the button disabled even if the path changes.
    var busy by remember { mutableStateOf(false) }
    DSheet(onDismiss) {
        Column(Modifier.padding(horizontal = 16.dp).verticalScroll(rememberScrollState())) {
            Row(Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                if (path.isNotEmpty()) {
                    Box(Modifier.size(36.dp).clip(CircleShape).clickable { path = path.dropLast(1) }, contentAlignment = Alignment.Center) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = t("Back"), tint = p.icon)
                    }
                    Spacer(Modifier.width(6.dp))
                }
                AppIcon(vm, app, 32.dp)
                Spacer(Modifier.width(10.dp))
                Column {
                    // Joins the command and each path step by name: command role with path [add]
                    // gives /role add. A missing name becomes an empty segment.
                    Text("/" + (listOf(command) + path).joinToString(" ") { it.str("name") ?: "" },
                        color = p.header, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text(app.name, color = p.muted, fontSize = 12.sp)
                }
            }
            (path.lastOrNull() ?: command).str("description")?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = p.muted, fontSize = 13.sp)
            }
            Spacer(Modifier.height(10.dp))
            if (group) {
                // Each entry here is a subcommand. Tapping it appends it to path, which reloads
                // the options for that level.
                Group {
                    options.forEach { sub ->
                        Text(
                            sub.str("name") ?: "",
                            modifier = Modifier.fillMaxWidth().clickable { path = path + sub }.padding(12.dp),
                        )
                    }
                }
            } else {
                // An option shows when it is required or the user opened it. A nameless option
                // compares null against added, so it only passes when required, and the next line
                // then skips it.
                val visible = options.filter { it.str("name").let { n -> CommandInput.required(it) || n in added } }
                visible.forEach { option ->
                    val name = option.str("name") ?: return@forEach
                    // Keying by name keeps each option's remembered state with that option when an
                    // optional option above it is removed.
                    key(name) {
                        // Required options get no remove action. An optional option's action hides
                        // it again and clears its value so it is not sent. The trailing lambda
                        // asks the view model for choices using the current values and path.
                        CommandOption(vm, channel, option, values,
                            if (CommandInput.required(option)) null else {
                                { added.remove(name); values.clear(name) }
                            }
                        ) { vm.loadCommandChoices(channel, app, command, options, values.values, name, path) }
                    }
                }
                // These are the optional options not yet opened. Tapping a chip adds its name to
                // added, which moves that option into visible on the next recomposition.
                val optionals = options.filter { it.str("name").let { n -> !CommandInput.required(it) && n !in added } }
                if (optionals.isNotEmpty()) {
                    // With nothing visible, there are no required or opened options, so the chips
                    // make up the whole form.
                    SectionLabel(if (visible.isEmpty()) t("Options") else t("Add optional"))
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        val chip = DC.p
                        optionals.forEach { option ->
                            Row(
                                Modifier
                                    .clip(CircleShape)
                                    .background(chip.input)
                                    .clickable {
                                        option.str("name")?.let { added.add(it) }
                                    }
                                    .border(1.dp, chip.border, CircleShape)
                                    .padding(horizontal = 10.dp, vertical = 5.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(Icons.Default.Add, null, tint = chip.muted, modifier = Modifier.size(14.dp))
                                Text(option.str("name") ?: "", color = chip.text, fontSize = 12.sp)
                            }
                        }
                    }
                }
                Spacer(Modifier.height(16.dp))
                // The button stays disabled while a send is running and until CommandInput.ready
                // accepts the current values for these options.
                DButton(t("Send"), {
                    busy = true
                    // busy is cleared and the sheet dismissed only after sendSlash returns inside
                    // the launched coroutine.
                    vm.launch {
                        vm.sendSlash(channel, app, command, options, values.values, path)
                        busy = false
                        onDismiss()
                    }
                }, modifier = Modifier.fillMaxWidth(), enabled = !busy && CommandInput.ready(options, values.values), loading = busy)
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}
