/*
 * Submits two-factor setup with the secret, typed code and password. Success adopts any returned
 * token, fills the backup codes, refreshes the user and sets step to 2; failure shows a toast.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t

internal suspend fun enableTotpSubmit(
    vm: AppViewModel,
    secret: String,
    code: MutableState<String>,
    password: MutableState<String>,
    codes: MutableState<List<String>>,
    step: MutableState<Int>,
    busy: MutableState<Boolean>,
) {
    runCatching { vm.rest.enableTotp(secret, code.value, password.value) }
        .onSuccess { response ->
            response.str("token")?.let { vm.adoptToken(it) }
            // A missing array gives an empty list, and entries without a code string are dropped.
            codes.value = response.arr("backup_codes")?.objects()?.mapNotNull { it.str("code") } ?: emptyList()
            vm.refreshMe()
            step.value = 2
        }
        .onFailure { error -> vm.setToast(error.message ?: t("Invalid two-factor code")) }
    busy.value = false
}
