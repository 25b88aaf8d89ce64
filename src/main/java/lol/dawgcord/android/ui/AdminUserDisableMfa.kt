/*
 * Turns off a user's two-factor login through an admin delete, then toasts and reloads, or toasts
 * the error.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.i18n.t

internal suspend fun disableMfa(
    vm: AppViewModel,
    id: String,
    reloadMfa: () -> Unit,
) {
    runCatching { vm.rest.adminDelete("/users/$id/mfa") }
        .onSuccess { vm.toast = t("Two-factor turned off"); reloadMfa() }
        .onFailure { vm.toast = errorText(it) }
}
