/*
 * Lays out two equal-width buttons side by side, each pushing a route onto the model's navigation:
 * one to create a server, one to join by invite.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Link
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

internal class CreateOrJoinRow(private val model: AppViewModel) {
    @Composable operator fun invoke(item: LazyItemScope) {
        // Eight dp separate the buttons, and top alignment lines up buttons of different heights
        // at their top edges.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // weight(1f) on both buttons splits the row's width evenly between them.
            DButton(
                t("Create a server"), { model.nav.push(Route.CreateServer) },
                Modifier.weight(1f), icon = Icons.Filled.Add, fillWidth = true,
            )
            DButton(
                t("Join with an invite"), { model.nav.push(Route.JoinServer) },
                Modifier.weight(1f), kind = ButtonKind.SECONDARY, icon = Icons.Filled.Link, fillWidth = true,
            )
        }
    }
}
