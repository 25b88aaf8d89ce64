/*
 * Models the autocomplete suggestions for the message field as sealed cases for emoji, user, role,
 * channel and bare @-words, each with a key prefixed by its kind. The label extension gives the
 * text shown in the field once a suggestion is picked, and value gives the markup sent in its
 * place.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Channel

internal sealed interface Suggestion {
    val key: String
    /**
     * When url is null the key falls back to the emoji text, so two emojis with the same name but
     * different urls still get distinct keys.
     */
    data class EmojiS(val text: String, val name: String, val url: String?, override val key: String = "m:$name:${url ?: text}") : Suggestion
    data class UserS(val userId: String, val display: String, val username: String, override val key: String = "u:$userId") : Suggestion
    data class RoleS(val roleId: String, val name: String, val color: Int, override val key: String = "r:$roleId") : Suggestion
    data class ChannelS(val channel: Channel, override val key: String = "c:${channel.id}") : Suggestion
    data class Everyone(val word: String, override val key: String = "e:$word") : Suggestion
}

/** What a picked suggestion shows in the text field. */
internal val Suggestion.label: String get() = when (this) {
    is Suggestion.EmojiS -> if (url != null) ":$name:" else text
    is Suggestion.UserS -> "@$display"
    is Suggestion.RoleS -> "@$name"
    is Suggestion.ChannelS -> "#${channel.name.orEmpty()}"
    is Suggestion.Everyone -> "@$word"
}

/** The markup sent for [label]. */
internal val Suggestion.value: String get() = when (this) {
    is Suggestion.EmojiS -> text
    is Suggestion.UserS -> "<@$userId>"
    is Suggestion.RoleS -> "<@&$roleId>"
    is Suggestion.ChannelS -> "<#${channel.id}>"
    is Suggestion.Everyone -> "@$word"
}
