/*
 * Draws the member-list row at index i, choosing the layout by row type. A header row becomes a
 * muted, semibold "title — count" label with extra space above it. A person row is handed to
 * MemberItem with the row's userId, gid and the channel's ownerId.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.ui.theme.Palette

class MemberListItemContent(
    private val items: List<MemberRow>,
    private val p: Palette,
    private val vm: AppViewModel,
    private val gid: String,
    private val channel: Channel,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, i: Int) {
        // itemScope is not used, and i must be a valid index into items.
        when (val row = items[i]) {
            is MemberRow.Header -> Text(
                "${row.title} — ${row.count}",
                color = p.muted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp),
            )
            is MemberRow.Person -> MemberItem(vm, row.userId, gid, ownerId = channel.ownerId)
        }
    }
}
