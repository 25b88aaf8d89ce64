package lol.dawgcord.android.data

/** An interaction's name and its user. */
data class Interaction(
    val name: String,
    val user: User?,
)
