/*
 * Shows a single "New Webhook" settings row with an add icon. Tapping it sets the shared newIn
 * flag to true, and nothing in this class sets the flag back to false.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t

internal class NewWebhookRow(
    private val newIn: MutableState<Boolean>,
) {

    @Composable
    internal operator fun ColumnScope.invoke() {
        SettingsRow(
            label = t("New Webhook"),
            leadingIcon = Icons.Filled.Add,
            onClick = remember { { newIn.value = true } },
        )
    }
}
