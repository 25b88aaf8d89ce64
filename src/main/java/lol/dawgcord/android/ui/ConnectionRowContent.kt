/*
 * Draws the action row for one profile connection: a Reconnect link shown only while the
 * connection is revoked, then a red unlink icon. The link calls start with the connection type.
 * The icon asks vm.confirm for a dialog titled with the connection's display name, and the block
 * handed to confirm launches disconnectConnection in scope with vm, type, id and tick.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

/**
 * Holds every input the row needs, so invoke can be called as a composable with no arguments.
 */
private class ConnectionRowContent(private val revoked: Boolean, private val palette: Palette, private val start: (String) -> Unit, private val type: String, private val vm: AppViewModel, private val scope: CoroutineScope, private val id: String, private val tick: MutableState<Int>) {
  @Composable
  operator fun invoke() {
      Row(verticalAlignment = Alignment.CenterVertically) {
        // Revoked connections show Reconnect before the icon, while active ones show only the
        // icon.
        if (revoked) Text(t("Reconnect"),
          modifier = Modifier.clickable { start(type) }.padding(horizontal = 8.dp), color = palette.brandText, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        Icon(Icons.Filled.LinkOff, contentDescription = t("Disconnect"),
          modifier = Modifier.size(22.dp).clickable { val name = ConnectionIcons.name(type); vm.confirm(t("Disconnect %s", name), t("This removes the connection from your profile."), t("Disconnect")) {
          scope.launch { disconnectConnection(vm, type, id, tick) } } },
          tint = palette.danger)
      }
  }
}
