/*
 * Reads the picked file from its URI, then uploads it as a new guild sticker with the trimmed
 * name, emoji tags and description.
 */
package lol.dawgcord.android.ui

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.Guild

private suspend fun uploadSticker(
    app: Application,
    uri: Uri,
    vm: AppViewModel,
    guild: Guild,
    name: MutableState<String>,
    emoji: MutableState<String>,
    description: MutableState<String>,
) {
    val file = readUpload(app, uri)
    vm.rest.uploadSticker(guild.id, name.value.trim(), emoji.value.trim(), description.value.trim(), file)
}
