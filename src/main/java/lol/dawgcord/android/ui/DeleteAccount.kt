package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t

/**
 * Permanently deletes the account behind the password prompt, then ends the session.
 */
internal suspend fun deleteAccount(
    model: AppViewModel,
    fields: List<String>,
    editing: MutableState<String?>,
) {
    // The password is sent as typed. On failure the editor stays open and shows a toast.
    runCatching { model.rest.deleteAccount(fields[0]) }
        .onSuccess {
            editing.value = null
            model.logout()
        }
        .onFailure { model.setToast(it.message ?: t("Incorrect password")) }
}
