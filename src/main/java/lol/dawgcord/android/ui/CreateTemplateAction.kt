/*
 * Creates a guild template by POSTing its trimmed name and description to that guild's templates
 * endpoint.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Guild

suspend fun createTemplateAction(
    vm: AppViewModel,
    guild: Guild,
    name: MutableState<String>,
    description: MutableState<String>,
) {
    vm.rest.send("POST", "/guilds/${guild.id}/templates", buildJsonObject {
        // Trimming means a whitespace-only description is sent as an empty string.
        put("name", name.value.trim())
        put("description", description.value.trim())
    })
}
