/*
 * Pairs a color packed into a Long with a float position.
 */
package lol.dawgcord.android.ui.theme

class GradientStop(val color: Long, val position: Float)
