/*
 * Renders a compact secondary button that, when tapped, pushes the settings route opened on its
 * "standing" page.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

class BlockedReasonOpenButton(private val vm: AppViewModel) {
    @Composable
    fun Content() {
        DButton(t("Open"), {
            vm.nav.push(Route.Settings(page = "standing"))
        }, kind = ButtonKind.SECONDARY, compact = true)
    }
}
