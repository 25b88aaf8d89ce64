/*
 * Two fixed column-scoped groups of settings rows. One marks its items with an add icon, the other
 * with a delete icon. Each loops over three labels passed through t and emits one row per label.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t

// Non-interactive rows listing what will be created.
internal val createdItemsGroup: @Composable ColumnScope.() -> Unit = {
    for (label in listOf(
        t("Channels and channel topics"),
        t("Roles and permissions"),
        t("Default server settings")
    )) {
        // The rows appear in the list's order, and the chevron is hidden since no click is
        // handled.
        SettingsRow(label, icon = Icons.Filled.Add, showChevron = false, onClick = null)
    }
}

// Non-interactive rows listing what will be deleted.
internal val deletedItemsGroup: @Composable ColumnScope.() -> Unit = {
    for (label in listOf(
        t("Messages or any content"),
        t("Members or bots"),
        t("Your server icon, Boosts, or other perks")
    )) {
        // Same row shape as createdItemsGroup, with only the icon and labels changed.
        SettingsRow(label, icon = Icons.Filled.Delete, showChevron = false, onClick = null)
    }
}
