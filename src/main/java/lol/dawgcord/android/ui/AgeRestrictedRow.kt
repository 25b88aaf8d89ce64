/*
 * Shows a switch bound to the nsfw state, so each toggle writes straight into the caller's state;
 * the switch is disabled when canManage is false.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t

@Composable
internal fun ColumnScope.AgeRestrictedRow(nsfw: MutableState<Boolean>, canManage: Boolean) {
    SwitchRow(t("Age-Restricted Channel"), nsfw.value, { nsfw.value = it },
        t("Users will need to confirm they are of over legal age to view the content in this channel."),
        enabled = canManage)
}
