/*
 * One poll option: its text, optional emoji, vote count and own-vote flag.
 */
package lol.dawgcord.android.data

data class PollAnswer(val id: Int, val text: String, val emojiId: String?, val emojiName: String?, val count: Int, val meVoted: Boolean)
