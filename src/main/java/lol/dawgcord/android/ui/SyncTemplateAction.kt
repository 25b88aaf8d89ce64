/*
 * Sends a PUT with no body to the template with the given code in this guild.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Guild

suspend fun syncTemplateAction(vm: AppViewModel, guild: Guild, code: String) {
    vm.rest.send("PUT", "/guilds/${guild.id}/templates/$code")
}
