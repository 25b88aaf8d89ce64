package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Channel

/**
 * Keys carry a kind prefix so equal ids from different kinds never collide; emoji keys fall back
 * to text when url is null.
 */
internal sealed interface Suggestion {
    val key: String
    data class EmojiS(val text: String, val name: String, val url: String?, override val key: String = "m:$name:${url ?: text}") : Suggestion
    data class UserS(val userId: String, val display: String, val username: String, override val key: String = "u:$userId") : Suggestion
    data class RoleS(val roleId: String, val name: String, val color: Int, override val key: String = "r:$roleId") : Suggestion
    data class ChannelS(val channel: Channel, override val key: String = "c:${channel.id}") : Suggestion
    data class Everyone(val word: String, override val key: String = "e:$word") : Suggestion
}
