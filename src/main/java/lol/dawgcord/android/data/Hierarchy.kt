package lol.dawgcord.android.data

/** Role hierarchy checks. A higher role can only manage lower ones, and the owner outranks everyone. */
object Hierarchy {
    /**
     * A member holding none of the guild's roles ranks at 0.
     */
    fun highestPosition(guild: Guild, roleIds: Collection<String>): Int =
        guild.roles.filter { it.id in roleIds }.maxOfOrNull { it.position } ?: 0

    /** Whether an actor may manage a target member. */
    fun canManage(guild: Guild, actorId: String, actorRoles: Collection<String>, targetId: String, targetRoles: Collection<String>): Boolean {
        // This runs before the actor's owner check, so the owner cannot manage themselves either.
        if (targetId == guild.ownerId) return false
        if (actorId == guild.ownerId) return true
        // The comparison is strict, so members whose top roles share a position cannot manage each
        // other.
        return highestPosition(guild, actorRoles) > highestPosition(guild, targetRoles)
    }

    /** Whether an actor may edit a specific role. */
    fun canEditRole(guild: Guild, actorId: String, actorRoles: Collection<String>, role: Role): Boolean {
        if (actorId == guild.ownerId) return true
        return highestPosition(guild, actorRoles) > role.position
    }
}
