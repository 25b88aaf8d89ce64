/*
 * A theme option pairing a name and swatch with an apply action and a check against a ThemeSpec.
 */
package lol.dawgcord.android.ui

import androidx.compose.ui.graphics.Brush
import lol.dawgcord.android.ui.theme.ThemeSpec

internal class ThemeChoice(val name: String, val apply: (AppViewModel) -> Unit, val isSelected: (ThemeSpec) -> Boolean, val swatch: Brush)
