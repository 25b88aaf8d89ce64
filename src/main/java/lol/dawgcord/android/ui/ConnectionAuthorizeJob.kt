/*
 * Fetches the authorization URL for a connection type and publishes the type and URL through
 * connecting. busyType is cleared on every outcome, so the caller's busy marker always resets.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t

internal suspend fun connectionAuthorizeJob(
    model: AppViewModel,
    type: String,
    connecting: MutableState<Pair<String, String>?>,
    busyType: MutableState<String?>,
) {
    runCatching {
        model.rest.connectionAuthorizeUrl(type)
    }.onSuccess { url ->
        busyType.value = null
        // A null URL counts as a failure and shows the generic toast.
        if (url != null) {
            connecting.value = type to url
        } else {
            model.toast = t("Something went wrong")
        }
    }.onFailure { e ->
        busyType.value = null
        model.toast = e.message ?: t("Something went wrong")
    }
}
