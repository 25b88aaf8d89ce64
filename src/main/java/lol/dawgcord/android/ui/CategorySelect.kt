/*
 * Click handler that writes its fixed id, which may be null, into the shared category state.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState

internal class CategorySelect(
    private val id: String?,
    private val category: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        category.value = id
    }
}
