/*
 * Holds one game entry with nullable text fields and a tag list.
 */
package lol.dawgcord.android.data

data class WidgetGame(
    val applicationId: String?,
    val name: String?,
    val comment: String?,
    val tags: List<String>,
    val coverUrl: String?,
)
