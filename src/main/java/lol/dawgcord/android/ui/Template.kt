/*
 * Holds a named template with an icon and a list of channel strings.
 */
package lol.dawgcord.android.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class Template(val name: String, val icon: ImageVector, val channels: List<String>)
