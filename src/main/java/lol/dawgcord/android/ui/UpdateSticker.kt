/*
 * Sends a PATCH for one guild sticker with the trimmed name, tags and description taken from the
 * form states. The emoji state's text is sent as tags.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Guild

internal suspend fun updateSticker(
    vm: AppViewModel,
    guild: Guild,
    id: String,
    name: MutableState<String>,
    emoji: MutableState<String>,
    description: MutableState<String>,
) {
    vm.rest.send("PATCH", "/guilds/${guild.id}/stickers/$id", buildJsonObject {
        put("name", name.value.trim())
        put("tags", emoji.value.trim())
        put("description", description.value.trim())
    })
}
