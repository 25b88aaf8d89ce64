package lol.dawgcord.android.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Only title, icon and onClick are required; value and page default to null.
 */
internal class SettingsEntry(
    val title: String,
    val icon: ImageVector,
    val value: String? = null,
    val page: String? = null,
    val onClick: () -> Unit,
)
