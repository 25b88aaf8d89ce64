/*
 * Packages a category row as a value of composable type (LazyItemScope) -> Unit, fixing the view
 * model, category and collapsed flag when constructed.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.data.Channel

internal class CategoryRowItem(
    private val vm: AppViewModel,
    private val category: Channel,
    private val collapsed: Boolean,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        // The item scope is ignored; only the captured fields reach the row.
        CategoryRow(vm, category, collapsed)
    }
}
