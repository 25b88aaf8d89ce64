package lol.dawgcord.android.ui

import kotlinx.coroutines.CoroutineScope

/** Effect body that requests the next page of message results. */
internal class MessageResultsLoadMore(
    private val loadMore: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Calls loadMore once per launch and never uses the coroutine scope.
     */
    override suspend fun invoke(scope: CoroutineScope) { loadMore() }
}
