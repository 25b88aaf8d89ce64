/*
 * Asks the server for a backup-codes challenge with the password, passes the result to challenge
 * or shows an error toast, then calls busy(false).
 */
package lol.dawgcord.android.ui

import kotlinx.serialization.json.JsonObject

import lol.dawgcord.android.i18n.t

internal suspend fun requestBackupCodes(vm: AppViewModel, password: String, challenge: (JsonObject?) -> Unit, busy: (Boolean) -> Unit) {
    runCatching { vm.rest.backupCodesChallenge(password) }
        .onSuccess { challenge(it) }
        .onFailure { vm.setToast(it.message ?: t("Incorrect password")) }
    busy(false)
}
