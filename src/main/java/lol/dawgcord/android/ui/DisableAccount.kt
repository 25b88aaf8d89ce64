package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t

/**
 * Disables the account behind the password prompt, then ends the session.
 */
internal suspend fun disableAccount(
    model: AppViewModel,
    fields: List<String>,
    editing: MutableState<String?>,
) {
    // The password is sent exactly as typed, unlike the two-factor code, which has its spaces
    // stripped.
    runCatching { model.rest.disableAccount(fields[0]) }
        .onSuccess {
            // Closes the editor before logging out. On failure it stays open for another try.
            editing.value = null
            model.logout()
        }
        .onFailure { model.setToast(it.message ?: t("Incorrect password")) }
}
