/*
 * Names a report's type and optional message, channel, guild and user ids.
 */
package lol.dawgcord.android.ui

data class ReportTarget(
    val type: String,
    val messageId: String? = null,
    val channelId: String? = null,
    val guildId: String? = null,
    val userId: String? = null,
)
