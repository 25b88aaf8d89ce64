/*
 * Holds one lazy-list item lambda, built once, that only shows Loading.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsForumKt {
  internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
    Loading()
  }
}
