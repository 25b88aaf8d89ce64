/*
 * Turns a poll's JSON object into an immutable `Poll` by matching each entry in `answers` to its
 * vote tally in `results.answer_counts` by answer id. The computed properties derive the vote
 * total, whether the user voted, the expiry time and whether the poll is closed. `withVote`
 * returns an adjusted copy for optimistic updates, leaving the original unchanged.
 */
package lol.dawgcord.android.data

import java.time.OffsetDateTime
import kotlinx.serialization.json.JsonObject

/** Poll parsed from its JSON form. */
data class Poll(
    val question: String,
    val answers: List<PollAnswer>,
    val expiry: String?,
    val multiselect: Boolean,
    val finalized: Boolean,
) {
    val totalVotes: Int get() = answers.sumOf { it.count }
    val voted: Boolean get() = answers.any { it.meVoted }
    /**
     * A missing or unparsable expiry becomes Long.MAX_VALUE, so such a poll can only close by
     * being finalized.
     */
    val expiresAt: Long get() = expiry?.let { runCatching { OffsetDateTime.parse(it).toInstant().toEpochMilli() }.getOrNull() } ?: Long.MAX_VALUE
    /**
     * Reads the clock on each access, so the same instance can change from open to closed.
     */
    val closed: Boolean get() = finalized || System.currentTimeMillis() >= expiresAt

    /** optimistic +-1 on an answer. */
    fun withVote(answerId: Int, add: Boolean, mine: Boolean): Poll = copy(
        answers = answers.map { a ->
            if (a.id != answerId || (mine && a.meVoted == add)) a
            else a.copy(count = (a.count + if (add) 1 else -1).coerceAtLeast(0), meVoted = if (mine) add else a.meVoted)
        },
    )

    companion object {
        fun parse(o: JsonObject): Poll {
            val ac = o.obj("results")?.arr("answer_counts")?.objects() ?: emptyList()
            // answer id -> (count, me_voted)
            val counts = ac.associate { obj ->
                val id = obj.int("id") ?: obj.str("id")?.toIntOrNull() ?: -1
                // Ids may come as numbers or numeric strings; anything else maps to -1. With
                // duplicate ids, `associate` keeps the last entry.
                id to ((obj.int("count") ?: 0) to (obj.bool("me_voted") ?: false))
            }
            // An answer without `answer_id` takes its 1-based position, so the third answer gets
            // id 3.
            val answers = (o.arr("answers")?.objects() ?: emptyList()).mapIndexed { i, obj ->
                val id = obj.int("answer_id") ?: (i + 1)
                val m = obj.obj("poll_media")
                val e = m?.obj("emoji")
                // An answer with no matching tally gets zero votes and is marked not voted.
                val c = counts[id]
                PollAnswer(id, m?.str("text").orEmpty(), e?.str("id"), e?.str("name"), c?.first ?: 0, c?.second ?: false)
            }
            return Poll(
                question = o.obj("question")?.str("text").orEmpty(),
                answers = answers,
                expiry = o.str("expiry"),
                multiselect = o.bool("allow_multiselect") ?: false,
                finalized = o.obj("results")?.bool("is_finalized") ?: false,
            )
        }
    }
}
