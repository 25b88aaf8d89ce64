package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t

// Sends the scanned QR fingerprint to the server for remote auth and keeps
// the handshake token it returns.
internal suspend fun scanQrRemoteAuth(
    vm: AppViewModel,
    fingerprint: String,
    scanned: MutableState<Boolean>,
    handshake: MutableState<String?>,
) {
    runCatching { vm.rest.remoteAuth(fingerprint) }
        .onSuccess {
            val token = it.str("handshake_token")
            // With no token, scanned resets so another scan is accepted, and handshake becomes
            // null.
            if (token == null) {
                scanned.value = false
            }
            handshake.value = token
        }.onFailure {
            // The error's own message is shown when present; otherwise a generic expiry hint.
            vm.setToast(it.message ?: t("This QR code expired. Refresh it and scan again."))
            scanned.value = false
        }
}
