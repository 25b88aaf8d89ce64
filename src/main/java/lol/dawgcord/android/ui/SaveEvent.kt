/*
 * Builds the JSON body for a guild scheduled event from the form's state, then edits the given
 * existing event or creates a new one when there is none. Success sets a matching toast and calls
 * onDone, while failure shows the error as a toast. In either case busy is set back to false last.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import lol.dawgcord.android.data.GuildEvent
import lol.dawgcord.android.i18n.t

internal suspend fun saveEvent(
    name: MutableState<String>,
    entityType: MutableState<Int>,
    start: MutableState<Long>,
    end: MutableState<Long?>,
    description: MutableState<String>,
    location: MutableState<String>,
    channelId: MutableState<String>,
    repeatRule: MutableState<String?>,
    existing: GuildEvent?,
    vm: AppViewModel,
    guildId: String,
    onDone: () -> Unit,
    busy: MutableState<Boolean>,
) {
    val body = buildJsonObject {
        put("name", name.value.trim())
        put("privacy_level", 2)
        put("entity_type", entityType.value)
        put("scheduled_start_time", isoTime(start.value))
        val endTime = end.value
        // An unset end time and a blank description are sent as explicit JSON null rather than
        // left out.
        if (endTime != null) put("scheduled_end_time", isoTime(endTime)) else put("scheduled_end_time", JsonNull)
        if (description.value.isBlank()) put("description", JsonNull) else put("description", description.value.trim())
        // Entity type 3 is held at a written place, so it sends no channel and puts the trimmed
        // location in entity_metadata; the other types name a channel and send null metadata.
        if (entityType.value == 3) {
            put("channel_id", JsonNull)
            putJsonObject("entity_metadata") { put("location", location.value.trim()) }
        } else {
            put("channel_id", channelId.value)
            put("entity_metadata", JsonNull)
        }
        val rule = repeatRule.value
        if (rule == null) {
            put("recurrence_rule", JsonNull)
        } else {
            putJsonObject("recurrence_rule") {
                put("start", isoTime(start.value))
                put("frequency", frequencyOf(rule))
                // Biweekly shares the weekly frequency code and differs only by interval:
                // "biweekly" gives frequency 2 and interval 2.
                put("interval", if (rule == "biweekly") 2 else 1)
            }
        }
    }
    runCatching {
        if (existing != null) vm.rest.editGuildEvent(guildId, existing.id, body)
        else vm.rest.createGuildEvent(guildId, body)
    }.onSuccess {
        vm.toast = if (existing != null) t("Event updated") else t("Event created"); onDone()
    }.onFailure { vm.toast = errorText(it) }
    busy.value = false
}

// The recurrence frequency code for a repeat rule, as GuildEvent.parse reads it back.
private fun frequencyOf(rule: String): Int = when (rule) {
    "daily" -> 3
    "weekly", "biweekly" -> 2
    "monthly" -> 1
    else -> 0
}
