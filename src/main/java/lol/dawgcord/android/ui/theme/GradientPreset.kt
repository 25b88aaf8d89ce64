/*
 * Describes a preset by id and name, with lightness flag, angle, midpoint and stops.
 */
package lol.dawgcord.android.ui.theme

class GradientPreset(val id: Int, val name: String, val light: Boolean, val angle: Float, val midpoint: Int, val stops: List<GradientStop>)
