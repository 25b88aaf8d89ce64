/*
 * Posts a violation for user id built from the sheet's form state, then toasts, closes the sheet
 * and reloads standing on success, or toasts the error.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.i18n.t

suspend fun addViolation(
    model: AppViewModel,
    id: String,
    type: MutableState<Int>,
    text: MutableState<String>,
    days: MutableState<Int?>,
    sheet: MutableState<String?>,
    reloadStanding: () -> Unit,
) {
    // Any error thrown by the request is caught here and does not reach the caller.
    runCatching {
        model.rest.adminPost("/users/$id/violations", buildJsonObject {
            put("classification_type", type.value)
            put("description", text.value.trim())
            days.value?.let { put("expires_in_days", it) }
        })
    }.onSuccess {
        model.setToast(t("Violation added"))
        sheet.value = null
        reloadStanding()
    }.onFailure { model.setToast(errorText(it)) }
}
