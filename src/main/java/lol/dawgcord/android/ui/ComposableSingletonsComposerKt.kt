/*
 * Holds two composable lambdas as fields of a singleton object, so each is built once and reused:
 * a lock notice and a slot that draws nothing.
 */
package lol.dawgcord.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t

internal object ComposableSingletonsComposerKt {
  /**
   * Both %s placeholders get the same name argument, and the format text and arguments go through
   * t together.
   */
  internal val officialThreadNotice: @Composable () -> Unit = {
    Notice(
      icon = Icons.Filled.Lock, text = t(
      "This thread is reserved for official %s notifications. %s will never ask you for your password or account token.",
      "Dawgcord", "Dawgcord",
    ))
  }

  internal val emptyContent: @Composable () -> Unit = {}
}
