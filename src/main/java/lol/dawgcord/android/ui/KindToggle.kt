/*
 * Toggles a shared kind filter: a tap sets it to k, and a second tap clears it back to null.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState

internal class KindToggle(
    private val k: String,
    private val kind: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        kind.value = if (kind.value == k) null else k
    }
}
