/*
 * Renders a member picker, and in guilds optionally a role picker, that writes the chosen id and
 * label for option name into values. Typed text filters locally known candidates and, in guilds,
 * also feeds a debounced member search whose ids land in apiHits. Both sources are merged,
 * de-duplicated, filtered and capped. Tapping a row or role chip stores the choice and clears the
 * query, and the current choice shows as a closable chip above the field.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// Picker for a person (and, when roles is set, a role) option: the chosen-value chip,
// a search field, the matching member rows and, in guilds, the matching role chips.
@Composable
internal fun PeopleInput(model: AppViewModel, channel: Channel, name: String,
                         values: CommandValues, roles: Boolean) {
    val p = DC.p
    val guildId = channel.guildId
    var query by remember { mutableStateOf("") }
    // User ids found by the member search for the current query.
    val apiHits = remember(guildId) { mutableStateListOf<String>() }
    // The effect exists only in a guild with non-blank text. Keying it on query cancels the
    // previous search whenever the text changes, so only text left unchanged for 250 ms reaches
    // the search.
    if (guildId != null && query.isNotBlank()) {
        LaunchedEffect(query) {
            // Debounce typing before searching.
            delay(250)
            // runCatching would also swallow cancellation, so it is rethrown; a superseded search
            // then stops instead of replacing apiHits with an empty list. Any other failure yields
            // no hits.
            val found = runCatching { model.searchGuildMembers(guildId, query) }
                .onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())
            apiHits.clear()
            apiHits.addAll(found.map { it.userId })
        }
    }
    values.values[name]?.let { selected ->
        Row(Modifier.padding(bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // Prefers the label saved when the value was set, such as "@Mods" for a role, and
            // falls back to the model's name for the id.
            val label = values.labels[name] ?: model.nameIn(guildId, selected)
            Chip(label, true, { values.clear(name) }, trailing = Icons.Filled.Close)
        }
    }
    DTextField(query, { query = it }, placeholder = if (roles) t("Search people and roles") else t("Search people"))
    val candidates: List<String> = if (guildId != null)
        model.guildMembers[guildId]?.keys?.toList().orEmpty()
    else
        channel.recipients.map { it.id } + listOfNotNull(model.me?.id)
    // Example: cached [a, b] and search hits [b, c] give [a, b, c]. A blank query keeps all of
    // them, otherwise matching is case-insensitive on the guild name or the username. At most six
    // rows show.
    val matches = (candidates + apiHits)
        .distinct()
        .filter { id ->
            query.isBlank() || model.nameIn(guildId, id).contains(query, true) ||
                (model.userById(id)?.username?.contains(query, true) == true)
        }
        .take(6)
    for (id in matches) {
        Row(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .clickable { values.set(name, id, model.nameIn(guildId, id)); query = "" }
                .padding(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            UserAvatar(model, id, 24.dp, guildId = guildId, showStatus = false)
            Spacer(Modifier.width(8.dp))
            Text(model.nameIn(guildId, id), color = p.text, fontSize = 14.sp, modifier = Modifier.weight(1f))
            // Marks the row whose id equals the option's stored value.
            if (values.values[name] == id) Icon(Icons.Filled.Check, null, Modifier.size(18.dp), tint = p.brand)
        }
    }
    if (roles && guildId != null) {
        // Roles whose name contains the query, highest position first, up to twelve chips.
        val roleHits = model.guildById(guildId)?.roles.orEmpty()
            .filter { query.isBlank() || it.name.contains(query, true) }
            .sortedByDescending { it.position }.take(12)
        if (roleHits.isNotEmpty()) {
            FlowRow(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                for (r in roleHits) {
                    val label = "@${r.name}"
                    // The label keeps the "@" prefix so the chosen-value chip above shows it as a
                    // role.
                    Chip(label, values.values[name] == r.id, {
                        values.set(name, r.id, label); query = ""
                    })
                }
            }
        }
    }
}
