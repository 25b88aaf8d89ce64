package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState

/** Click action that selects the user filter [f]. */
class AdminUsersFilterAction(
  private val f: String,
  private val filterState: MutableState<String>,
) : () -> Unit {
  override fun invoke() {
    // Any reader of filterState recomposes with [f] as the filter.
    filterState.value = f
  }
}
