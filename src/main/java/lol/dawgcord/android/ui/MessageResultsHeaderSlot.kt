package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

/** Grid item content that renders the [header] slot of the message results. */
internal class MessageResultsHeaderSlot(
    private val header: @Composable () -> Unit,
) : @Composable (LazyGridItemScope) -> Unit {
    /**
     * The grid scope is ignored and the header is composed as given.
     */
    @Composable override operator fun invoke(scope: LazyGridItemScope) { header() }
}
