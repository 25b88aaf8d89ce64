/*
 * Renders two mention-notification switches in a column, each bound to shared mutable state and
 * saved to the view model's store when toggled.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t

internal class NotificationsSwitchesContent(
  private val vm: AppViewModel,
  private val showRoles: MutableState<Boolean>,
  private val showIndirect: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
  @Composable
  override fun invoke(scope: ColumnScope): Unit = run {
    // The toggle updates the in-memory state first, so the switch redraws at once, then saves the
    // new value under its own store key so it persists.
    SwitchRow(icon = Icons.Filled.AlternateEmail, title = t("Show Role Mentions"), checked = showRoles.value, onCheckedChange = run {
      { enabled: Boolean ->
        showRoles.value = enabled
        vm.store.putBool(key = "notifShowRoles", value = enabled)
      }
    })
    // Works like the role-mention switch, with its own state and its own store key.
    SwitchRow(icon = Icons.Filled.Notifications, title = t("Show Indirect Mentions"), checked = showIndirect.value, onCheckedChange = run {
      { enabled: Boolean ->
        showIndirect.value = enabled
        vm.store.putBool(key = "notifShowIndirect", value = enabled)
      }
    }, subtitle = t("@here and @everyone"))
  }
}
