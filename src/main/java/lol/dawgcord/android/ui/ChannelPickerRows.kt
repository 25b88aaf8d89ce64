package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.data.Guild

/** Radio rows for picking one of the guild's text channels, with an optional "none" entry first. */
@Composable
fun ColumnScope.ChannelPickerRows(
    noneLabel: String?,
    guild: Guild,
    selected: String?,
    onPick: (String?) -> Unit
) {
    // A null selection means "none"; that row appears only when noneLabel is given.
    noneLabel?.let { DRadioRow(it, selected == null) { onPick(null) } }
    for (channel in guild.textChannels()) {
        // A channel with no name still gets a row, shown as a bare "#".
        DRadioRow("#" + (channel.name ?: ""), selected == channel.id) { onPick(channel.id) }
    }
}
