/*
 * Deletes one guild sticker by its id with a REST DELETE request.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Guild

private suspend fun deleteSticker(vm: AppViewModel, guild: Guild, id: String) {
    vm.rest.send("DELETE", "/guilds/${guild.id}/stickers/$id")
}
