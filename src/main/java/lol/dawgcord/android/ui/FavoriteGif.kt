/*
 * Immutable record of one favourite GIF, with its size, order value and video flag.
 */
package lol.dawgcord.android.ui

data class FavoriteGif(
    val url: String,
    val src: String,
    val width: Int,
    val height: Int,
    val order: Int,
    val video: Boolean
)
