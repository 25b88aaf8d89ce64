/*
 * On dispose, removes this key's bounds from RailDragState, so drops stop targeting it.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.DisposableEffectResult

internal class RailBoundsDisposable(private val state: RailDragState, private val key: String) : DisposableEffectResult {
    override fun dispose() { state.bounds.remove(key) }
}
