/*
 * Lists the token kinds, and the order of the constants sets each ordinal.
 */
package lol.dawgcord.android.ui

enum class Kind { ESCAPE, CODE, BOLD, UNDERLINE, STRIKE, SPOILER, ITALIC_STAR, ITALIC_UNDER, MASKED, NOEMBED, URL, USER, ROLE, CHANNEL, EMOJI, SOUND, TIME, SLASH, EVERYONE, NAV }
