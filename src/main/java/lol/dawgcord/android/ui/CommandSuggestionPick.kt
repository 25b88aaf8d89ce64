package lol.dawgcord.android.ui

/** Tap handler for a suggestion: hands [hit] to [onPick]. */
private fun commandSuggestionPick(onPick: (CommandHit) -> Unit, hit: CommandHit): () -> Unit = { onPick(hit) }
