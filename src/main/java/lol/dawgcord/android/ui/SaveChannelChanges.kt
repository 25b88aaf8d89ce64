/*
 * Sends a channel's name and icon edits to the server, copies the returned name and icon into the
 * matching DM entry, then calls onDismiss; failures become a toast.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

import lol.dawgcord.android.data.Channel

private suspend fun saveChannelChanges(
    vm: AppViewModel, ch: Channel, name: MutableState<String>, icon: MutableState<String?>,
    removeIcon: MutableState<Boolean>, onDismiss: () -> Unit, busy: MutableState<Boolean>,
) {
    runCatching {
        vm.rest.updateChannel(ch.id, buildJsonObject {
            // A blank name, such as "  " after trimming, is sent as JSON null rather than as an
            // empty string.
            put("name", name.value.trim().ifBlank { null }?.let { JsonPrimitive(it) } ?: JsonNull)
            // A newly picked icon takes priority over removeIcon; when neither is set, no icon key
            // is sent.
            when {
                icon.value != null -> put("icon", JsonPrimitive(icon.value))
                removeIcon.value -> put("icon", JsonNull)
            }
        })
    }.onSuccess { updated ->
        if (updated != null) {
            vm.dms = vm.dms.map { if (it.id == updated.id) it.copy(name = updated.name, icon = updated.icon) else it }
        }
        onDismiss()
    }.onFailure { vm.toast = errorText(it) }
    // Runs after both success and failure, so busy is always cleared.
    busy.value = false
}
