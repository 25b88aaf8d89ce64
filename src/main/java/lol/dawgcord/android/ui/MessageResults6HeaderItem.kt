/*
 * Adapts a plain composable header to the lazy item content shape of scope plus index, ignoring
 * both arguments.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class MessageResults6HeaderItem(private val header: @Composable () -> Unit) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) = header()
}
