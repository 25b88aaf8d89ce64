/*
 * Holds one badge's id and description, plus an optional icon and link.
 */
package lol.dawgcord.android.data

data class Badge(
    val id: String,
    val description: String,
    val icon: String?,
    val link: String?,
)
