/*
 * Shows one switch bound to the "reopenLast" boolean in vm.store, read with true passed as the
 * default, and each toggle is written straight back with putBool.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t

internal class AdvancedPageReopenSwitch(private val vm: AppViewModel) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        SwitchRow(
            t("Reopen the last channel on launch"),
            vm.store.bool("reopenLast", true),
            remember(vm) { { v: Boolean -> vm.store.putBool("reopenLast", v) } }
        )
    }
}
