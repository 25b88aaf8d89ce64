package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.i18n.t

/** Sets the event's status to CANCELLED (4) and reports the outcome as a toast. */
internal suspend fun cancelEvent(vm: AppViewModel, guildId: String, eventId: String, bump: MutableState<Int>) {
    // The bump counter is incremented only on success. A failed edit changes nothing but the
    // toast.
    runCatching { vm.rest.editGuildEvent(guildId, eventId, buildJsonObject { put("status", 4) }) }
        .onSuccess {
            vm.setToast(t("Event cancelled"))
            bump.value = bump.value + 1
        }
        .onFailure { vm.setToast(errorText(it)) }
}
