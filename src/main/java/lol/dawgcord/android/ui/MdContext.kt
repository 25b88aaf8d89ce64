package lol.dawgcord.android.ui

/**
 * Resolves mention ids against a guild: users → server nickname else global display name,
 * channels → channel name (title for DMs), roles → role name + color.
 */
class MdContext(
    val vm: AppViewModel,
    val guildId: String?,
) {
    /**
     * A blank nickname falls back to the global name; null if neither is known.
     */
    fun user(id: String): String? = vm.member(guildId, id)?.nick?.takeIf { it.isNotBlank() }
        ?: vm.userById(id)?.displayName
    fun channel(id: String): String? = vm.channelById(id)?.let { c ->
        if (c.isDm) c.title else c.name
    }
    fun role(id: String): Pair<String, Int>? = vm.guildById(guildId)?.roles
        ?.firstOrNull { it.id == id }?.let { it.name to it.color }
}
