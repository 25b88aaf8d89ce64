/*
 * Draws three switches over a bitmask of privacy flags: 8 for Everyone, 2 for Friends of Friends
 * and 4 for Server Members. Each switch works out a new mask from the current flags and passes it
 * to setFlags.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t

class PrivacyPageFlagToggles(
    private val flags: Int,
    private val vm: AppViewModel,
    // PrivacyPage's own updater for these flags.
    private val setFlags: (AppViewModel, Int) -> Unit,
) {

    // "Everyone" (8) switches on every option; clearing a narrower option also clears "Everyone".
    @Composable
    operator fun ColumnScope.invoke() {
        // Turning this on always writes exactly 14 (8|4|2) and drops any other bits. Turning it
        // off clears only bit 8, so 14 becomes 6 and both narrower options stay on.
        SwitchRow(
            checked = (flags and 8) != 0,
            onCheckedChange = { setOn -> setFlags(vm, if (setOn) 14 else (flags and 8.inv())) },
            label = t("Everyone"),
        )
        // Turning this off clears bits 2 and 8 (0xA), so 14 becomes 4. Turning it on sets bit 2
        // but never sets 8.
        SwitchRow(
            checked = (flags and 2) != 0,
            onCheckedChange = { setOn -> setFlags(vm, if (setOn) (flags or 2) else (flags and 0xA.inv())) },
            label = t("Friends of Friends"),
        )
        // Turning this off clears bits 4 and 8 (0xC), so 14 becomes 2.
        SwitchRow(
            checked = (flags and 4) != 0,
            onCheckedChange = { setOn -> setFlags(vm, if (setOn) (flags or 4) else (flags and 0xC.inv())) },
            label = t("Server Members"),
        )
    }
}
