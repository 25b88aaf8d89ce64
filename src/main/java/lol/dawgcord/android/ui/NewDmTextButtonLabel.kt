/*
 * Chooses the confirm label's wording from whether an existing group is given and how many users
 * are picked.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.font.FontWeight
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

// Label of the confirm button; muted until something is picked.
@Composable
internal fun RowScope.NewDmTextButtonLabel(group: Channel?, picked: SnapshotStateList<String>, p: Palette) {
  // An existing group always reads Add; otherwise two or more picks read Create Group, while zero
  // or one read Start.
  Text(
    if (group != null) t("Add") else if (picked.size > 1) t("Create Group") else t("Start"),
    color = if (picked.isNotEmpty()) p.brandText else p.muted,
    fontWeight = FontWeight.SemiBold,
  )
}
