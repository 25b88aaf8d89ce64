package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.Reaction

/** Selects the tapped reaction in the reactions sheet. */
private class ReactionsSheetSelect(
    private val reaction: Reaction,
    private val selected: MutableState<String>,
) : () -> Unit {
  override fun invoke() {
    // Only the key is kept; writing the state recomposes its readers.
    selected.value = reaction.key
  }
}
