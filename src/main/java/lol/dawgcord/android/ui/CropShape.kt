/*
 * Crop ratios as floats: 1 for square, 2.5 for banner, about 1.78 for splash.
 */
package lol.dawgcord.android.ui

object CropShape {
    const val SQUARE = 1f
    const val BANNER = 2.5f
    const val SPLASH = 16f / 9f
}
