/*
 * Asks the admin API, with an empty body, to end the sessions of user id, then toasts and reloads,
 * or toasts the error.
 */
package lol.dawgcord.android.ui

import kotlinx.serialization.json.buildJsonObject
import lol.dawgcord.android.i18n.t

suspend fun logoutEverywhere(model: AppViewModel, id: String, reload: () -> Unit) {
    runCatching {
        model.rest.adminPost("/users/$id/sessions/logout", buildJsonObject { })
    }.onSuccess {
        model.setToast(t("Logged out everywhere"))
        reload()
    }.onFailure { model.setToast(errorText(it)) }
}
