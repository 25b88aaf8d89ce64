/*
 * Sends a PATCH to the guild's profile endpoint that sets visibility to 2 when on is true and to 1
 * otherwise.
 */
package lol.dawgcord.android.ui

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Guild

internal class ProfileVisibilitySave(private val vm: AppViewModel, private val guild: Guild, private val on: Boolean) {
    suspend operator fun invoke() {
        vm.rest.send("PATCH", "/guilds/${guild.id}/profile", buildJsonObject { put("visibility", if (on) 2 else 1) })
    }
}
