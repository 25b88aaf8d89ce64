/*
 * Sets a guild's owner_id to the chosen target id through an admin PATCH, then reports the outcome
 * as a toast.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.i18n.t

internal suspend fun transferOwnership(
    vm: AppViewModel,
    gid: String,
    tid: MutableState<String>,
    load: () -> Unit,
    open: MutableState<Boolean>,
) {
    runCatching { vm.rest.adminPatch("/guilds/$gid", buildJsonObject { put("owner_id", tid.value) }) }
        .onSuccess { vm.setToast(t("Ownership transferred")); open.value = false; load() }
        .onFailure { e -> vm.setToast(errorText(e)) }
}
