/*
 * Turns one auto-moderation rule on or off by sending a PATCH whose JSON body holds only the
 * enabled flag.
 */
package lol.dawgcord.android.ui

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Guild

suspend fun autoModSetRuleEnabled(vm: AppViewModel, guild: Guild, id: String, on: Boolean) {
    vm.rest.send("PATCH", "/guilds/${guild.id}/auto-moderation/rules/$id", buildJsonObject { put("enabled", on) })
}
