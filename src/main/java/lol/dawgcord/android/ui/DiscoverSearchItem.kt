/*
 * Renders a search field bound to the shared query state, and each edit overwrites the query,
 * recomposing whatever reads it.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t

internal class DiscoverSearchItem(private val query: MutableState<String>) {
    @Composable operator fun invoke(item: LazyItemScope) {
        val q = query.value
        SearchField(q, { query.value = it }, t("Explore servers"))
    }
}
