package lol.dawgcord.android.data

/** A profile badge as the badge manager edits it (order, hidden, pinned). */
data class ManagedBadge(
    val id: String,
    val description: String,
    val icon: String?,
    val hidden: Boolean,
    val hideable: Boolean,
    val pinnedFirst: Boolean,
)
