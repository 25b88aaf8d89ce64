/*
 * Deletes the guild template with the given code through a DELETE request.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Guild

suspend fun deleteTemplateAction(vm: AppViewModel, guild: Guild, code: String) {
    vm.rest.send("DELETE", "/guilds/${guild.id}/templates/$code")
}
