/*
 * Shows the shared Loading indicator as an item in a lazy list.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.SheetsLoadingItem() {
    Loading()
}
