/*
 * Holds a media URL with optional pixel width and height.
 */
package lol.dawgcord.android.data

data class EmbedMedia(val url: String, val width: Int?, val height: Int?)
