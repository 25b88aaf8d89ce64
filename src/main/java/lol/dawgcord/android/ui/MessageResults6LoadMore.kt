/*
 * Wraps a load-more callback as a suspending block that ignores its coroutine scope.
 */
package lol.dawgcord.android.ui

import kotlinx.coroutines.CoroutineScope

class MessageResults6LoadMore(private val loadMore: () -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = loadMore()
}
