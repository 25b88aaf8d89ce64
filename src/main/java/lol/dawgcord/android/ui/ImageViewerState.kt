/*
 * Holds what the viewer shows: the items, the opening index, and which indices are videos.
 */
package lol.dawgcord.android.ui

data class ImageViewerState(
    val items: List<Any>,
    val index: Int,
    val names: List<String> = emptyList(),
    val videos: Set<Int> = emptySet(),
    val links: List<String> = emptyList(),
    val startAtMs: Int = 0,
)
