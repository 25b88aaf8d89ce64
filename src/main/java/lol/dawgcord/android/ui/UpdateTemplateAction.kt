/*
 * Edits an existing template, found by its code, by PATCHing its trimmed name and description.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Guild

suspend fun updateTemplateAction(
    vm: AppViewModel,
    guild: Guild,
    code: String,
    name: MutableState<String>,
    description: MutableState<String>,
) {
    // Both fields are always sent, so a field the user left alone is sent again unchanged.
    vm.rest.send("PATCH", "/guilds/${guild.id}/templates/$code", buildJsonObject {
        put("name", name.value.trim())
        put("description", description.value.trim())
    })
}
