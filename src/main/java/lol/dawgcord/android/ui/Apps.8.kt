/*
 * Renders pickers for slash-command option values, showing channels or roles as selectable chips
 * and storing each choice's id plus a display label into CommandValues under the option key. Each
 * picker keeps its search text in a remembered MutableState. It shows a search field only when
 * there are more than 12 entries, and matches names case-insensitively, capped at 40 chips.
 * submitPerson records a picked person with a name resolved by the model and then clears the
 * people search text.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.CommandInput
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// Current search query of the people picker.
private fun peopleText(state: MutableState<String>): String = state.value

/**
 * Stores the id with the name the model resolves for that scope, then empties the query so the
 * picker starts fresh.
 */
private fun submitPerson(
    values: CommandValues, key: String, id: String,
    model: AppViewModel, scope: String?, state: MutableState<String>,
) {
    values.set(key, id, model.nameIn(scope, id))
    setPeopleState(state, "")
}

@Composable
internal fun ChannelInput(model: AppViewModel, channel: Channel, cmd: JsonObject, values: CommandValues) {
    // Without an option name there is no key to store the choice under, so nothing is drawn.
    val key = str(cmd, "name") ?: return
    // An empty type list means the option places no limit on channel type.
    val types = CommandInput.channelTypes(cmd)
    // In a guild, candidates are the visible guild channels, with categories dropped when no types
    // are given. Elsewhere, only the current channel is offered, and only if its type fits.
    val all = if (channel.guildId != null) {
        (model.guildById(channel.guildId)?.channels ?: emptyList()).filter {
            model.canSee(it) && if (types.isEmpty()) !it.isCategory else types.contains(it.type)
        }
    } else listOf(channel).filter { types.isEmpty() || types.contains(it.type) }
    val searchState = remember { mutableStateOf("") }
    // Only offer a search field when the list is long.
    if (all.size > 12) {
        DTextField(channelText(searchState), { setChannelState(searchState, it) },
            Modifier.padding(bottom = 6.dp), placeholder = t("Search channels"))
    }
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Filtering runs before the cap, so 50 matches show the first 40.
        all.filter { channelText(searchState).isBlank() || it.name.orEmpty().contains(channelText(searchState), true) }
            .take(40).forEach {
                // A chip shows as selected when the stored value for this key equals the channel's
                // id.
                Chip("${it.prefix()}${it.name}", values.values[key] == it.id, {
                    values.set(key, it.id, "${it.prefix()}${it.name}")
                })
            }
    }
    // This checks the unfiltered list, so a search with no matches shows no message.
    if (all.isEmpty()) Text(t("No channels here fit this option"), color = DC.p.muted, fontSize = 13.sp)
}

// Current search query of the channel picker.
private fun channelText(state: MutableState<String>): String = state.value

@Composable
internal fun RoleInput(model: AppViewModel, channel: Channel, key: String, values: CommandValues) {
    // If no guild is found, the role list is empty.
    val rawRoles = model.guildById(channel.guildId)?.roles ?: emptyList()
    // Highest position first.
    val roles = rawRoles.sortedByDescending { it.position }
    val searchState = remember { mutableStateOf("") }
    // Only offer a search field when the list is long.
    if (roles.size > 12) {
        DTextField(roleText(searchState), { setRoleState(searchState, it) },
            Modifier.padding(bottom = 6.dp), placeholder = t("Search roles"))
    }
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        roles.filter { roleText(searchState).isBlank() || it.name.contains(roleText(searchState), true) }
            .take(40).forEach { role ->
                Chip("@${role.name}", values.values[key] == role.id, {
                    values.set(key, role.id, "@${role.name}")
                })
            }
    }
}

// Current search query of the role picker.
private fun roleText(state: MutableState<String>): String = state.value

private fun setPeopleState(state: MutableState<String>, value: String) { state.value = value }

private fun setChannelState(state: MutableState<String>, value: String) { state.value = value }

private fun setRoleState(state: MutableState<String>, value: String) { state.value = value }

// Chip label prefix by channel kind: "#" for text-like channels, a speaker for voice.
private fun Channel.prefix(): String = if (isVoice) "🔊 " else "#"
