package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t

/**
 * Disables two-factor auth with a current TOTP code. Any token returned in the response is adopted and the
 * current user reloaded before the editor closes.
 */
internal suspend fun disableTwoFactor(
    model: AppViewModel,
    fields: List<String>,
    editing: MutableState<String?>,
) {
    // Spaces are stripped from the code, so "123 456" is sent as "123456".
    runCatching { model.rest.disableTotp(fields[0].filterNot { it == ' ' }) }
        .onSuccess { body ->
            body.str("token")?.let { model.adoptToken(it) }
            // Runs only after any returned token is adopted. On failure the editor stays open so
            // the code can be retried.
            model.refreshMe()
            model.setToast(t("Two-factor authentication is off"))
            editing.value = null
        }
        .onFailure { model.setToast(it.message ?: t("Invalid two-factor code")) }
}
