/*
 * Finishes linking a connection by sending the code and state to the server, then toasts and bumps
 * tick on success, or toasts the error.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t

internal suspend fun connectionCallbackJob(
    model: AppViewModel,
    type: String,
    code: String,
    oauthState: String?,
    tick: MutableState<Int>,
) {
    runCatching {
        // A missing oauthState is sent as an empty string.
        model.rest.connectionCallback(type, code, oauthState.orEmpty())
    }.onSuccess {
        model.toast = t("Connected")
        // Bumping the tick makes the connections list reload
        tick.value = tick.value + 1
    }.onFailure { e ->
        model.toast = e.message ?: t("Something went wrong")
    }
}
