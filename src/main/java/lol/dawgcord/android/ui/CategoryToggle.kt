/*
 * Toggles the shared category: id 3 over value 3 becomes null, while over null or 5 it becomes 3.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState

internal class CategoryToggle(
    private val id: Int,
    private val category: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        val current = category.value
        category.value = if (current == id) null else id
    }
}
