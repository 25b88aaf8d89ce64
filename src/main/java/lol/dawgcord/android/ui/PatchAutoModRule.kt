/*
 * Suspends while sending a PATCH for one AutoMod rule of guild g, with a body holding only
 * trigger_metadata.
 */
package lol.dawgcord.android.ui

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject

import lol.dawgcord.android.data.Guild

internal suspend fun patchAutoModRule(vm: AppViewModel, g: Guild, id: String, metadata: JsonObject) {
    vm.rest.send("PATCH", "/guilds/${g.id}/auto-moderation/rules/$id",
        buildJsonObject { put("trigger_metadata", metadata) })
}
