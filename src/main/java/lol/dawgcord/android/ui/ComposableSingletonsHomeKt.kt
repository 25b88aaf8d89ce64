/*
 * Holds four lazy-list item lambdas as fields of a singleton, each built once: two section-label
 * headers, a Loading item and an EmptyState. List code can pass the same instances each time
 * instead of making new lambdas.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.i18n.t

internal object ComposableSingletonsHomeKt {
  /**
   * The 12.dp horizontal padding matches friendRequestsHeader, so both headers get the same inset.
   */
  internal val recentActivityHeader: @Composable LazyItemScope.() -> Unit = {
    SectionLabel(t("Recent Activity"), modifier = Modifier.padding(horizontal = 12.dp))
  }

  internal val friendRequestsHeader: @Composable LazyItemScope.() -> Unit = {
    SectionLabel(t("Friend Requests"), modifier = Modifier.padding(horizontal = 12.dp))
  }

  internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
    Loading()
  }

  /**
   * Title and detail both go through t, and the Notifications icon is shown with them.
   */
  internal val emptyState: @Composable LazyItemScope.() -> Unit = {
    EmptyState(title = t("Nothing here yet"),
        detail = t("Your mentions and friend requests show up here."),
        icon = Icons.Filled.Notifications)
  }
}
