/*
 * Holds the arguments for one person row and, when invoked as a lazy list item, passes them
 * unchanged to PersonRow; the item scope goes unused.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import lol.dawgcord.android.ui.nav.Route

internal class PeopleResultsPersonRow(
    private val vm: AppViewModel,
    private val route: Route.Search,
    private val hit: PersonHit,
    private val dmMode: Boolean,
    private val onFilter: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        PersonRow(vm, route, hit, dmMode, onFilter)
    }
}
