/*
 * Holds two lazy-grid item lambdas as singleton fields, built once, that show EmptyState
 * placeholders with icons for stickers and for sounds.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t

internal object ComposableSingletonsEmojiPickerKt {
  /**
   * Here detail is passed as null explicitly.
   */
  internal val stickersEmptyState: @Composable LazyGridItemScope.() -> Unit = {
    EmptyState(title = t("No stickers yet"), detail = null,
        icon = Icons.Filled.EmojiEmotions)
  }

  /**
   * Here detail is left out, so EmptyState's default value for it applies.
   */
  internal val soundsEmptyState: @Composable LazyGridItemScope.() -> Unit = {
    EmptyState(title = t("No sounds yet"),
        icon = Icons.Filled.GraphicEq)
  }
}
