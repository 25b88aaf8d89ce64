/*
 * Describes a name font by id and label, with its Compose family, weight, style, letter spacing
 * and horizontal scale.
 */
package lol.dawgcord.android.ui

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

/**
 * Defaults give normal style, no extra spacing, natural width, and inPicker true.
 */
data class NameFont(
    val id: Int,
    val name: String,
    val family: FontFamily,
    val weight: FontWeight,
    val style: FontStyle = FontStyle.Normal,
    val spacing: Float = 0f,
    val scaleX: Float = 1f,   // horizontal squeeze, 1 = natural
    val inPicker: Boolean = true,
)
