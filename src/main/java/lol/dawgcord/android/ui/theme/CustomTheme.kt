/*
 * Holds custom theme colors with their stops, an angle and a mix value.
 */
package lol.dawgcord.android.ui.theme

import androidx.compose.ui.graphics.Color

data class CustomTheme(val colors: List<Color>, val stops: List<Float>, val angle: Float, val baseMix: Int)
