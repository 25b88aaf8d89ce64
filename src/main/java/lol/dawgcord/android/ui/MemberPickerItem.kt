/*
 * Renders one row of the member picker by index: it looks up the member, wraps onPick for that
 * member, and passes it to MemberItem as the row's click handler.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Member

class MemberPickerItem(private val items: List<Member>, private val vm: AppViewModel, private val guild: Guild, private val onPick: (Member) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val m = items[index]
        // Remembering on onPick and m keeps the same click lambda across recompositions until
        // either one changes.
        val select = remember(onPick, m) { { onPick(m) } }
        MemberItem(vm, m.userId, guild.id, onClick = select)
    }
}
