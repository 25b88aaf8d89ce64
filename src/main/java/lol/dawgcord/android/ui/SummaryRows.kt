/*
 * Renders a read-only preview of the event being created: its name, its start time, where it
 * happens and how it repeats. Each part is a SettingsRow with no tap action. Every part reads the
 * shared MutableState holders during composition, so the preview recomposes whenever the editing
 * rows change those values.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.i18n.t

/** Static rows previewing the event being created. */
internal class SummaryRows(
    private val voiceChannels: List<Channel>,
    private val name: MutableState<String>,
    private val start: MutableState<Long>,
    private val entityType: MutableState<Int>,
    private val location: MutableState<String>,
    private val channelId: MutableState<String?>,
    private val repeat: MutableState<String?>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope): Unit = with(scope) {
        // A blank or whitespace-only name falls back to the translated "Untitled" label.
        SettingsRow(
            name.value.ifBlank { t("Untitled") },
            icon = Icons.Filled.Event,
            textAccent = false,
            onTap = null,
        )
        SettingsRow(
            formatDateTime(start.value),
            icon = Icons.Filled.Event,
            textAccent = false,
            onTap = null,
        )
        // Entity type 3 is an external location; otherwise show the chosen channel.
        val location: String? =
            if (entityType.value != 3) {
                // Looks up the selected channel by id. If no channel matches, including when
                // channelId is null or the channel has no name, the result is null and no location
                // row is drawn. A channel named lounge shows as "#lounge".
                voiceChannels.firstOrNull { it.id == channelId.value }?.name?.let { "#$it" }
            } else {
                // Qualified with this@SummaryRows because the local val shadows the location
                // field.
                this@SummaryRows.location.value
            }
        // Blank external text hides the row just like a missing channel does.
        if (!location.isNullOrBlank()) {
            SettingsRow(location, icon = Icons.Filled.LocationOn, textAccent = false, onTap = null)
        }
        // The row appears only when a recurrence value is set, and null means the event does not
        // repeat.
        repeat.value?.let {
            SettingsRow(recurrenceLabel(it), icon = Icons.Filled.Event, textAccent = false, onTap = null)
        }
    }
}
