package lol.dawgcord.android.ui

/** A guild badge kind. */
enum class GuildBadgeKind { VERIFIED, PARTNERED, COMMUNITY }
