/*
 * Sends a user's chosen badge ids to the admin API as a badge_ids array, then toasts, closes the
 * sheet and reloads, or toasts the error.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonArray
import lol.dawgcord.android.i18n.t

internal suspend fun saveBadges(
    original: List<String>,
    chosen: SnapshotStateList<String>,
    vm: AppViewModel,
    id: String,
    reload: () -> Unit,
    sheet: MutableState<String?>,
    saving: MutableState<Boolean>,
) {
    // Kept badges stay in their original order; newly chosen ones are appended.
    val added = chosen.filter { it !in original }
    // For original [a,b,c] and chosen [c,x,a], added is [x] and final is [a,c,x].
    val final = original.filter { it in chosen } + added
    runCatching {
        vm.rest.adminPatch(
            "/users/$id",
            buildJsonObject { putJsonArray("badge_ids") { final.forEach { add(it) } } },
        )
    }.onSuccess {
        vm.toast = t("Badges saved"); sheet.value = null; reload()
    }.onFailure { vm.toast = errorText(it) }
    // Clears after either outcome; the sheet closes only on success.
    saving.value = false
}
