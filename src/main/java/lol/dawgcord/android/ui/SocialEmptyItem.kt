/*
 * Shows the friends empty state in a lazy list; named arguments skip EmptyState's middle
 * parameter, which keeps its default.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t

@Composable
internal fun LazyItemScope.SocialEmptyItem() {
    EmptyState(text = t("No friends found"), icon = Icons.Filled.People)
}
