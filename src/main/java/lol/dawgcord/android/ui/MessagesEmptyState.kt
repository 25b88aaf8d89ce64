/*
 * Shows the placeholder for an empty messages list, with wording that depends on whether a search
 * query is present.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t

internal class MessagesEmptyState(private val query: MutableState<String>) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope): Unit = run {
    // A blank query, whether empty or whitespace only, means there are no conversations yet, so a
    // hint is shown; any other query means the search found nothing, so the message is null.
    EmptyState(title = if (query.value.isBlank()) t("No messages yet") else t("No results found"), message = if (query.value.isBlank()) t("Start a conversation with a friend.") else null, icon = Icons.AutoMirrored.Filled.Chat)
  }
}
