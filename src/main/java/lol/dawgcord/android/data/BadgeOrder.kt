package lol.dawgcord.android.data

/**
 * Pure badge-management transforms (reorder / hide / preview / payload).
 */
object BadgeOrder {
    /** Move the badge at [from] to [to] (both must be in-bounds indices). No-op
     * otherwise. */
    fun move(badges: List<ManagedBadge>, from: Int, to: Int): List<ManagedBadge> {
        // Out-of-range or equal indices return the same list instance, not a copy.
        if (from !in badges.indices || to !in badges.indices || from == to) return badges
        val out = badges.toMutableList()
        // Removal happens first, so [to] indexes the shortened list: [A,B,C] from 0 to 2 gives
        // [B,C,A].
        out.add(to, out.removeAt(from))
        return out
    }

    /** Set the hidden flag of badge [id] if it is hideable. No-op for any other
     * badge. */
    fun setHidden(badges: List<ManagedBadge>, id: String, hidden: Boolean): List<ManagedBadge> =
        badges.map { if (it.id == id && it.hideable) it.copy(hidden = hidden) else it }

    /** Order for the live preview: drop badges hidden by their own `hidden` flag, then float
     * the pinned badges to the front. */
    fun preview(badges: List<ManagedBadge>): List<ManagedBadge> {
        // The hidden flag only counts for hideable badges, matching what payload sends.
        val visible = badges.filter { !(it.hidden && it.hideable) }
        // Pinned and unpinned badges each keep their existing relative order.
        val pinned = visible.filter { it.pinnedFirst }
        val rest = visible.filter { !it.pinnedFirst }
        return pinned + rest
    }

    /** PATCH payload: ordered, de-duplicated by id, as `(id, hidden)`. */
    fun payload(badges: List<ManagedBadge>): List<Pair<String, Boolean>> =
        badges.distinctBy { it.id }.map { it.id to (it.hidden && it.hideable) }
}
