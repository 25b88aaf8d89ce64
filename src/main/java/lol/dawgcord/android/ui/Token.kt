package lol.dawgcord.android.ui

/** A trigger character with the query typed after it and its start offset. */
private data class Token(val trigger: Char, val query: String, val start: Int)
