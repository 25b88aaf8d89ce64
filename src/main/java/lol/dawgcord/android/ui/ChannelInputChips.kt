/*
 * Shows one channel option as tappable chips, filtered by the search text in q. Tapping a chip
 * stores the channel id and its label in state under name.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.Channel

/** Searchable channel picker: up to 40 chips whose name matches [q]. */
@Suppress("SameParameterValue")
@Composable
private fun FlowRowScope.ChannelInputChips(
    all: List<Channel>,
    q: MutableState<String>,
    state: CommandValues,
    name: String,
) {
    val query = q.value
    // A blank query keeps every channel. Otherwise the match is a case-insensitive substring of
    // the name, and a null name counts as empty.
    all.filter { query.isBlank() || it.name.orEmpty().contains(query, ignoreCase = true) }
        .take(40)
        .forEach { ch ->
            val label = if (ch.isCategory) ch.name.orEmpty() else "#${ch.name ?: ch.title}"
            // A chip shows as selected when the value stored under name equals this channel's id.
            Chip(label, selected = state.values[name] == ch.id, onClick = { state.set(name, ch.id, label) })
        }
}
