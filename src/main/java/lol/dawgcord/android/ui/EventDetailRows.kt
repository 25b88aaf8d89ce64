/*
 * Fills a column with an event's details as SettingsRow entries: where it happens when known, how
 * many are interested, who created it and how it repeats, each with its own icon.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Podcasts
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import lol.dawgcord.android.data.GuildEvent
import lol.dawgcord.android.i18n.t

@Composable
internal fun ColumnScope.EventDetailRows(vm: AppViewModel, e: GuildEvent, guildId: String) {
    // The place row is skipped when eventWhere gives null, and its icon follows the event's entity
    // type.
    eventWhere(vm, e)?.let {
        SettingsRow(it, icon = eventIcon(e))
    }
    // Only exactly one uses the singular wording, so 0 reads "0 people are interested".
    SettingsRow(if (e.userCount == 1) t("1 person is interested") else t("%d people are interested", e.userCount), icon = Icons.Filled.Person)
    // Left out when the creator is unknown; it is the only row that opens something on tap, the
    // creator's profile within this guild.
    e.creatorId?.let { creator ->
        SettingsRow(t("Created by %s", vm.nameIn(guildId, creator)), icon = Icons.Filled.Person) { vm.openProfile(creator, guildId) }
    }
    e.recurrence?.let { SettingsRow(recurrenceLabel(it), icon = Icons.Filled.Event) }
}

// Stage (1) and voice (2) events happen in a channel; others at a written place.
private fun eventIcon(e: GuildEvent): ImageVector = when (e.entityType) {
    1 -> Icons.Filled.Podcasts
    2 -> Icons.AutoMirrored.Filled.VolumeUp
    else -> Icons.Filled.LocationOn
}
