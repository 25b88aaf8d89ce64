package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t

/** Approve a scanned QR login: clear the handshake, return on success, toast the error. */
internal suspend fun finishRemoteAuth(model: AppViewModel, token: String, handshake: MutableState<String?>) {
    // On failure the handshake stays set and the screen stays open, so approval can be retried.
    runCatching { model.rest.remoteAuthFinish(token) }
        .onSuccess {
            model.toast = t("You're logged in on the other device.")
            handshake.value = null
            model.nav.pop()
        }
        .onFailure { model.toast = it.message ?: t("Something went wrong") }
}
