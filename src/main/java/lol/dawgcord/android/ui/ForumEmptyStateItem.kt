/*
 * Shows the empty-state message for a forum list with no posts, as content inside a lazy list
 * item.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t

internal class ForumEmptyStateItem(
    private val canPost: Boolean
) {
    @Composable
    fun LazyItemScope.Content() {
        EmptyState(
            title = t("No posts yet"),
            body = if (canPost) t("Be the first to start a conversation here.") else null,
            icon = Icons.Rounded.Forum
        )
    }
}
