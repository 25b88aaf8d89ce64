/*
 * Renders one row that, when tapped, pushes the Settings route with the "standing" page key onto
 * vm.nav; it holds no state of its own.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shield
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

// Row linking to the Account Standing settings page.
internal class AccountStandingRow(
    private val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(scope: ColumnScope): Unit = with(scope) {
        SettingsRow(label = t("Account Standing"), icon = Icons.Filled.Shield) { vm.nav.push(Route.Settings("standing")) }
    }
}
