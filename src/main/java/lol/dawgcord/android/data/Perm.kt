/*
 * Computes a user's effective permission bitmask for a guild and for one channel, and holds a
 * labelled catalog of the permission bits for display. base() merges the @everyone role with the
 * member's roles, and channel() starts from that result. channel() then applies overwrites in a
 * fixed order (guild-wide, then combined roles, then the member), applies the timeout mask, checks
 * view access and strips bits that depend on other bits. channelGroups() trims the server catalog
 * to the entries that make sense for one channel, and the presets at the end build on each other
 * as cumulative masks.
 */
package lol.dawgcord.android.data

object Perm {

    /**
     * Each constant is a single bit of a Long, so masks combine with `or` and are tested with
     * has(); bits up to 52 fit well inside 64 bits.
     */
    const val CREATE_INSTANT_INVITE       = 1L shl 0
    const val KICK_MEMBERS                = 1L shl 1
    const val BAN_MEMBERS                 = 1L shl 2
    const val ADMINISTRATOR               = 1L shl 3
    const val MANAGE_CHANNELS             = 1L shl 4
    const val MANAGE_GUILD                = 1L shl 5
    const val ADD_REACTIONS               = 1L shl 6
    const val VIEW_AUDIT_LOG              = 1L shl 7
    const val PRIORITY_SPEAKER            = 1L shl 8
    const val STREAM                      = 1L shl 9
    const val VIEW_CHANNEL                = 1L shl 10
    const val SEND_MESSAGES               = 1L shl 11
    const val SEND_TTS_MESSAGES           = 1L shl 12
    const val MANAGE_MESSAGES             = 1L shl 13
    const val EMBED_LINKS                 = 1L shl 14
    const val ATTACH_FILES                = 1L shl 15
    const val READ_MESSAGE_HISTORY        = 1L shl 16
    const val MENTION_EVERYONE            = 1L shl 17
    const val USE_EXTERNAL_EMOJIS         = 1L shl 18
    const val VIEW_GUILD_INSIGHTS         = 1L shl 19
    const val CONNECT                     = 1L shl 20
    const val SPEAK                       = 1L shl 21
    const val MUTE_MEMBERS                = 1L shl 22
    const val DEAFEN_MEMBERS              = 1L shl 23
    const val MOVE_MEMBERS                = 1L shl 24
    const val USE_VAD                     = 1L shl 25
    const val CHANGE_NICKNAME             = 1L shl 26
    const val MANAGE_NICKNAMES            = 1L shl 27
    const val MANAGE_ROLES                = 1L shl 28
    const val MANAGE_WEBHOOKS             = 1L shl 29
    const val MANAGE_EXPRESSIONS          = 1L shl 30
    const val USE_APPLICATION_COMMANDS    = 1L shl 31
    const val REQUEST_TO_SPEAK            = 1L shl 32
    const val MANAGE_EVENTS               = 1L shl 33
    const val MANAGE_THREADS              = 1L shl 34
    const val CREATE_PUBLIC_THREADS       = 1L shl 35
    const val CREATE_PRIVATE_THREADS      = 1L shl 36
    const val USE_EXTERNAL_STICKERS       = 1L shl 37
    const val SEND_MESSAGES_IN_THREADS    = 1L shl 38
    const val USE_EMBEDDED_ACTIVITIES     = 1L shl 39
    const val MODERATE_MEMBERS            = 1L shl 40
    const val USE_EXTERNAL_SOUNDS         = 1L shl 45
    const val SEND_VOICE_MESSAGES         = 1L shl 46
    const val SET_VOICE_CHANNEL_STATUS    = 1L shl 48
    const val SEND_POLLS                  = 1L shl 49
    const val USE_EXTERNAL_APPS           = 1L shl 50
    const val BYPASS_SLOWMODE             = 1L shl 52
    /**
     * These are declared out of order, but only the bit position matters, so declaration order has
     * no effect.
     */
    const val CREATE_EVENTS               = 1L shl 44
    const val USE_SOUNDBOARD              = 1L shl 42
    const val CREATE_EXPRESSIONS          = 1L shl 43
    /**
     * Bits 0 through 52 are all set here, covering every single-bit constant above (the highest is
     * 52) and the unused positions between them. base() and channel() return it to mean
     * unrestricted, and channel() compares against it with ==.
     */
    const val ALL                         = 0x001F_FFFF_FFFF_FFFFL

    // What a timed-out member keeps.
    const val TIMEOUT_ALLOWED = VIEW_CHANNEL or READ_MESSAGE_HISTORY

    /**
     * channel() clears these bits from a non-thread channel when SEND_MESSAGES is missing.
     */
    private const val TEXT_DEPENDENT =
        SEND_TTS_MESSAGES or EMBED_LINKS or ATTACH_FILES or MENTION_EVERYONE or
            SEND_VOICE_MESSAGES or SEND_POLLS
    /**
     * channel() clears these bits from a voice channel when CONNECT is missing; CONNECT itself is
     * not in the mask, since it is already absent in that case.
     */
    private const val VOICE_DEPENDENT =
        STREAM or PRIORITY_SPEAKER or SPEAK or MUTE_MEMBERS or DEAFEN_MEMBERS or
            MOVE_MEMBERS or USE_VAD or USE_EMBEDDED_ACTIVITIES or USE_SOUNDBOARD
    /**
     * channelGroups() hides catalog entries with these bits unless the channel is voice or a
     * category; membership is tested per single bit.
     */
    private val VOICE_ONLY = setOf(
        CONNECT, SPEAK, STREAM, PRIORITY_SPEAKER, MUTE_MEMBERS, DEAFEN_MEMBERS,
        MOVE_MEMBERS, USE_VAD, USE_SOUNDBOARD, USE_EXTERNAL_SOUNDS,
        SET_VOICE_CHANNEL_STATUS,
    )
    /**
     * channelGroups() hides catalog entries with these bits from every channel.
     */
    private val SERVER_ONLY = setOf(
        KICK_MEMBERS, BAN_MEMBERS, MANAGE_GUILD,
        VIEW_AUDIT_LOG, CHANGE_NICKNAME, MANAGE_NICKNAMES, ADMINISTRATOR,
        MANAGE_EXPRESSIONS, CREATE_EXPRESSIONS,
        MODERATE_MEMBERS,
    )

    /**
     * Parsed as (bits and perm) == perm, so it is true only when every bit of perm is set.
     * Example: bits 0b1010 with perm 0b0010 gives true, but with perm 0b0110 it gives false. A
     * perm of 0 is always true.
     */
    fun has(bits: Long, perm: Long) = bits and perm == perm

    fun base(guild: Guild, userId: String, memberRoles: Collection<String>): Long {
        if (guild.ownerId == userId) return ALL
        var out = guild.everyoneRole?.permissions ?: 0L
        for (r in guild.roles) if (r.id in memberRoles) out = out or r.permissions
        if (has(out, ADMINISTRATOR)) return ALL
        return out
    }

    fun channel(
        guild: Guild,
        channel: Channel,
        userId: String,
        memberRoles: Collection<String>,
        timedOut: Boolean = false,
    ): Long {
        // ALL can only come from ownership or ADMINISTRATOR, so those users skip overwrites, the
        // timeout mask and view checks.
        var perms = base(guild, userId, memberRoles)
        if (perms == ALL) return ALL

        // Threads take their overwrites from the parent channel, or from themselves if the parent isn't found.
        val effective = if (channel.isThread) {
            // A thread whose parentId matches no guild channel falls back to its own overwrites.
            guild.channels.firstOrNull { it.id == channel.parentId } ?: channel
        } else channel

        // The @everyone overwrite uses the guild id, and only the first match is used. Deny is
        // cleared before allow is set, so allow wins on a shared bit. Example: perms 0b110, deny
        // 0b100 and allow 0b001 give 0b011.
        effective.overwrites.firstOrNull { it.id == guild.id }?.let {
            perms = (perms and it.deny.inv()) or it.allow
        }
        // Role overwrites are merged across all the member's roles before applying, so an allow
        // from any role beats a deny from another. Example: role A denies SEND_MESSAGES and role B
        // allows it, so it ends allowed. The guild-id entry is skipped because it was already
        // applied.
        var rAllow = 0L
        var rDeny = 0L
        for (ow in effective.overwrites) {
            if (ow.isRole && ow.id != guild.id && ow.id in memberRoles) {
                rAllow = rAllow or ow.allow
                rDeny = rDeny or ow.deny
            }
        }
        perms = (perms and rDeny.inv()) or rAllow
        // The member's own overwrite comes last, so it can undo any role or @everyone result.
        effective.overwrites.firstOrNull { !it.isRole && it.id == userId }?.let {
            perms = (perms and it.deny.inv()) or it.allow
        }

        // Applied after every overwrite, so no overwrite can give a timed-out member more than
        // TIMEOUT_ALLOWED.
        if (timedOut) perms = perms and TIMEOUT_ALLOWED

        // Without VIEW_CHANNEL the whole mask becomes 0, not just the channel bits.
        if (!has(perms, VIEW_CHANNEL)) return 0

        // strip dependent bits from a perm set
        fun withoutVoice(p: Long) = p and VOICE_DEPENDENT.inv()
        fun withoutText(p: Long) = p and TEXT_DEPENDENT.inv()

        // The CONNECT check sees the mask after overwrites and the timeout mask.
        if (channel.isVoice && !has(perms, CONNECT)) perms = withoutVoice(perms)
        // Threads are skipped here because their sending permission is settled below, from
        // SEND_MESSAGES_IN_THREADS.
        if (!has(perms, SEND_MESSAGES) && !channel.isThread) perms = withoutText(perms)

        // The thread flag forces SEND_MESSAGES to match SEND_MESSAGES_IN_THREADS, so callers can
        // test SEND_MESSAGES for any channel type.
        if (channel.isThread) {
            // In threads, sending is governed by SEND_MESSAGES_IN_THREADS.
            return if (has(perms, SEND_MESSAGES_IN_THREADS)) perms or SEND_MESSAGES
            else perms and SEND_MESSAGES.inv()
        }
        return perms
    }

    // ---- human-readable catalog ----

    data class Info(val bit: Long, val name: String, val description: String)
    /**
     * A display section; its items keep the order given in serverGroups.
     */
    data class Group(val title: String, val items: List<Info>)

    /**
     * The group and item order here is the display order, and channelGroups() filters this list
     * rather than keeping its own.
     */
    val serverGroups: List<Group> = listOf(
        Group("General Server Permissions", listOf(
            Info(VIEW_CHANNEL, "View Channels", "Allows members to view channels by default (excluding private channels)."),
            Info(MANAGE_CHANNELS, "Manage Channels", "Allows members to create, edit, or delete channels."),
            Info(MANAGE_ROLES, "Manage Roles", "Allows members to create new roles and edit or delete roles lower than their highest role. Also allows members to change permissions of individual channels that they have access to."),
            Info(CREATE_EXPRESSIONS, "Create Expressions", "Allows members to add custom emoji, stickers, and sounds in this server."),
            Info(MANAGE_EXPRESSIONS, "Manage Expressions", "Allows members to edit or remove custom emoji, stickers, and sounds in this server."),
            Info(VIEW_AUDIT_LOG, "View Audit Log", "Allows members to view a record of who made which changes in this server."),
            Info(MANAGE_WEBHOOKS, "Manage Webhooks", "Allows members to create, edit, or delete webhooks, which can post messages from other apps or sites into this server."),
            Info(MANAGE_GUILD, "Manage Server", "Allows members to change this server's name, switch regions, view all invites, add apps to this server and create and update AutoMod rules."),
        )),
        Group("Membership Permissions", listOf(
            Info(CREATE_INSTANT_INVITE, "Create Invite", "Allows members to invite new people to this server."),
            Info(CHANGE_NICKNAME, "Change Nickname", "Allows members to change their own nickname, a custom name for just this server."),
            Info(MANAGE_NICKNAMES, "Manage Nicknames", "Allows members to change the nicknames of other members."),
            Info(KICK_MEMBERS, "Kick, Approve, and Reject Members", "Kick will remove other members from this server. Kicked members will be able to rejoin if they have another invite."),
            Info(BAN_MEMBERS, "Ban Members", "Allows members to permanently ban and delete the message history of other members from this server."),
            Info(MODERATE_MEMBERS, "Timeout Members", "When you put a user in timeout they will not be able to send messages in chat, reply within threads, react to messages, or speak in voice or Stage channels."),
        )),
        Group("Text Channel Permissions", listOf(
            Info(SEND_MESSAGES, "Send Messages and Create Posts", "Allows members to send messages in text channels and create posts in forum channels."),
            Info(SEND_MESSAGES_IN_THREADS, "Send Messages in Threads and Posts", "Allows members to send messages in threads and in posts on forum channels."),
            Info(CREATE_PUBLIC_THREADS, "Create Public Threads", "Allows members to create threads that everyone in a channel can view."),
            Info(CREATE_PRIVATE_THREADS, "Create Private Threads", "Allows members to create invite-only threads."),
            Info(EMBED_LINKS, "Embed Links", "Allows links that members share to show embedded content in text channels."),
            Info(ATTACH_FILES, "Attach Files", "Allows members to upload files or media in text channels."),
            Info(ADD_REACTIONS, "Add Reactions", "Allows members to add new emoji reactions to a message. If this permission is disabled, members can still react using any existing reactions on a message."),
            Info(USE_EXTERNAL_EMOJIS, "Use External Emoji", "Allows members to use emoji from other servers."),
            Info(USE_EXTERNAL_STICKERS, "Use External Stickers", "Allows members to use stickers from other servers."),
            Info(MENTION_EVERYONE, "Mention @everyone, @here, and All Roles", "Allows members to use @everyone (everyone in the server) or @here (only online members in that channel). They can also @mention all roles, even if the role's \"Allow anyone to mention this role\" permission is disabled."),
            Info(MANAGE_MESSAGES, "Manage Messages", "Allows members to delete messages by other members or pin any message."),
            Info(MANAGE_THREADS, "Manage Threads and Posts", "Allows members to rename, delete, close, and turn on slow mode for threads and posts. They can also view private threads."),
            Info(READ_MESSAGE_HISTORY, "Read Message History", "Allows members to read previous messages sent in channels. If this permission is disabled, members only see messages sent when they are online and focused on that channel."),
            Info(SEND_TTS_MESSAGES, "Send Text-to-Speech Messages", "Allows members to send text-to-speech messages by starting a message with /tts."),
            Info(SEND_VOICE_MESSAGES, "Send Voice Messages", "Allows members to send voice messages."),
            Info(SEND_POLLS, "Create Polls", "Allows members to create polls."),
            Info(BYPASS_SLOWMODE, "Bypass Slowmode", "Allows members to send messages without waiting for the slowmode cooldown."),
        )),
        Group("Voice Channel Permissions", listOf(
            Info(CONNECT, "Connect", "Allows members to join voice channels and hear others."),
            Info(SPEAK, "Speak", "Allows members to talk in voice channels. If this permission is disabled, members are default muted until somebody with the \"Mute Members\" permission un-mutes them."),
            Info(STREAM, "Video", "Allows members to share their video, screen share, or stream a game in this server."),
            Info(USE_SOUNDBOARD, "Use Soundboard", "Allows members to send sounds from server soundboard."),
            Info(USE_EXTERNAL_SOUNDS, "Use External Sounds", "Allows members to use sounds from other servers."),
            Info(USE_VAD, "Use Voice Activity", "Allows members to speak in voice channels by simply talking. If this permission is disabled, members are required to use Push-to-talk."),
            Info(PRIORITY_SPEAKER, "Priority Speaker", "Allows members to be more easily heard in voice channels."),
            Info(MUTE_MEMBERS, "Mute Members", "Allows members to mute other members in voice channels for everyone."),
            Info(DEAFEN_MEMBERS, "Deafen Members", "Allows members to deafen other members in voice channels, which means they won't be able to speak or hear others."),
            Info(MOVE_MEMBERS, "Move Members", "Allows members to disconnect or move other members between voice channels that the member with this permission has access to."),
            Info(SET_VOICE_CHANNEL_STATUS, "Set Voice Channel Status", "Allows members to create and edit voice channel status."),
        )),
        Group("Apps Permissions", listOf(
            Info(USE_APPLICATION_COMMANDS, "Use Application Commands", "Allows members to use commands from applications, including slash commands and context menu commands."),
            Info(USE_EMBEDDED_ACTIVITIES, "Use Activities", "Allows members to use Activities."),
            Info(USE_EXTERNAL_APPS, "Use External Apps", "Allows apps that members have added to their account to post messages. When disabled, the messages will be private."),
        )),
        Group("Events Permissions", listOf(
            Info(CREATE_EVENTS, "Create Events", "Allows members to create events."),
            Info(MANAGE_EVENTS, "Manage Events", "Allows members to edit and cancel events."),
        )),
        Group("Advanced Permissions", listOf(
            Info(ADMINISTRATOR, "Administrator", "Members with this permission will have every permission and will also bypass all channel specific permissions or restrictions (for example, these members would get access to all private channels). This is a dangerous permission to grant."),
        )),
    )

    /**
     * Items in SERVER_ONLY are always dropped, and items in VOICE_ONLY are dropped unless the
     * channel is voice or a category. Groups left empty are removed, and copy keeps the title.
     * Example: for a text channel, every item of "Voice Channel Permissions" is in VOICE_ONLY, so
     * that group disappears. "Advanced Permissions" holds only ADMINISTRATOR, so it never appears
     * for any channel.
     */
    fun channelGroups(channel: Channel): List<Group> = serverGroups.mapNotNull { g ->
        val items = g.items.filter { i ->
            i.bit !in SERVER_ONLY &&
                (channel.isVoice || channel.isCategory || i.bit !in VOICE_ONLY)
        }
        if (items.isEmpty()) null else g.copy(items = items)
    }

    // role presets
    val COSMETIC = 0L
    /**
     * Each preset is a plain mask. COSMETIC grants nothing, and MEMBER is the base for the next
     * two.
     */
    val MEMBER = CREATE_INSTANT_INVITE or ADD_REACTIONS or STREAM or VIEW_CHANNEL or
        SEND_MESSAGES or EMBED_LINKS or ATTACH_FILES or READ_MESSAGE_HISTORY or
        USE_EXTERNAL_EMOJIS or CONNECT or SPEAK or USE_VAD or CHANGE_NICKNAME or
        USE_APPLICATION_COMMANDS or CREATE_PUBLIC_THREADS or CREATE_PRIVATE_THREADS or
        USE_EXTERNAL_STICKERS or SEND_MESSAGES_IN_THREADS or USE_EMBEDDED_ACTIVITIES or
        USE_SOUNDBOARD or CREATE_EVENTS or USE_EXTERNAL_SOUNDS or SEND_VOICE_MESSAGES or
        SEND_POLLS or USE_EXTERNAL_APPS
    /**
     * Everything in MEMBER plus moderation bits.
     */
    val MODERATOR = MEMBER or MANAGE_MESSAGES or KICK_MEMBERS or VIEW_AUDIT_LOG or
        MENTION_EVERYONE or MUTE_MEMBERS or DEAFEN_MEMBERS or MOVE_MEMBERS or
        MANAGE_NICKNAMES or MANAGE_EVENTS or MANAGE_THREADS or MODERATE_MEMBERS or
        BYPASS_SLOWMODE
    /**
     * Everything in MODERATOR plus server-management bits; no preset includes ADMINISTRATOR.
     */
    val MANAGER = MODERATOR or BAN_MEMBERS or MANAGE_CHANNELS or MANAGE_GUILD or
        MANAGE_ROLES or MANAGE_WEBHOOKS or MANAGE_EXPRESSIONS or CREATE_EXPRESSIONS
}
