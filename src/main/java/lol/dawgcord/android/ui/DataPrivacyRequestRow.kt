/*
 * Shows a settings row whose tap asks the server for an export of the user's data, at most once
 * per shared requested flag. The click lambda is remembered per view model, and the launched
 * coroutine reports the outcome as a toast.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t

internal class DataPrivacyRequestRow(
    private val vm: AppViewModel,
    private val requested: MutableState<Boolean>,
) {
    @Composable
    internal fun ColumnScope.Content() {
        SettingsRow(
            title = t("Request all of my data"),
            leadingIcon = Icons.Filled.Download,
            onClick = remember(vm) { { requestDataHarvestOnce(vm, requested) } },
        )
    }
}

private fun requestDataHarvestOnce(vm: AppViewModel, requested: MutableState<Boolean>) {
    if (requested.value) return
    vm.launch {
        runCatching { vm.rest.requestDataHarvest() }
            .onSuccess {
                // Set only on success, so after a failure the next tap retries.
                requested.value = true
                vm.setToast(t("Your data request has been received."))
            }
            .onFailure { error -> vm.setToast(error.message ?: t("Something went wrong")) }
    }
}
