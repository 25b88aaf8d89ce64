/*
 * Holds a source string, an opacity, and optional lightness and saturation strings.
 */
package lol.dawgcord.android.ui.theme

class GradientRule(
    val source: String,
    val opacity: Float,
    val lightness: String?,
    val saturation: String?,
)
