package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t

internal class AdvancedPageDeveloperSwitch(private val vm: AppViewModel) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Saves developerMode through the synced settings instead of setLocalPref like the
        // accessibility rows.
        SwitchRow(
            t("Developer Mode"),
            vm.developerMode,
            remember(vm) { { v: Boolean -> vm.setDeveloperMode(v) } }
        )
    }
}
