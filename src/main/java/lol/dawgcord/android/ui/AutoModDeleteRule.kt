/*
 * Deletes one auto-moderation rule of a guild by id through a REST DELETE.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Guild

suspend fun autoModDeleteRule(vm: AppViewModel, guild: Guild, id: String) {
    vm.rest.send("DELETE", "/guilds/${guild.id}/auto-moderation/rules/$id")
}
