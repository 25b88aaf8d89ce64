/*
 * Draws a lazy list item showing a hit's section label, inset 16 dp from the start and 12 dp from
 * the top; the item scope goes unused.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PeopleResultsSectionLabel(private val hit: PersonHit) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SectionLabel(hit.section, Modifier.padding(start = 16.dp, top = 12.dp))
    }
}
