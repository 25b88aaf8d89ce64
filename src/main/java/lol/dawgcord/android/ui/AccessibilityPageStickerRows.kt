/*
 * Shows three radio rows for the sticker animation mode. A row is selected when
 * DC.stickerAnimation equals its string, and a click saves that string through vm.setLocalPref.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

internal class AccessibilityPageStickerRows(private val vm: AppViewModel) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Any stored value other than these three strings leaves every row unselected.
        RadioRow(t("Always animate"), DC.stickerAnimation == "always", remember(vm) { { vm.setLocalPref("stickerAnimation", "always") } })
        RadioRow(t("Animate on interaction"), DC.stickerAnimation == "interaction", remember(vm) { { vm.setLocalPref("stickerAnimation", "interaction") } })
        RadioRow(t("Never animate"), DC.stickerAnimation == "never", remember(vm) { { vm.setLocalPref("stickerAnimation", "never") } })
    }
}
