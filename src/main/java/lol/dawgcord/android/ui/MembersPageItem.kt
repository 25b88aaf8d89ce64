/*
 * Renders one row of the members page by index. It passes MemberItem a trailing slot that shows a
 * role count and a timed-out icon. The vm supplies role data, and the palette supplies colours.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Member
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

class MembersPageItem(private val items: List<Member>, private val vm: AppViewModel, private val guild: Guild, private val palette: Palette) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val m = items[index]
        MemberItem(vm, m.userId, guild.id, {
            // The @everyone role shares the guild's id and is not counted.
            val roles = vm.rolesOf(guild.id, m.userId).filter { it.id != guild.id }
            // With roles [@everyone, Mod] the filtered size is 1, so one role is counted. A member
            // holding only @everyone gets no text at all.
            if (roles.isNotEmpty()) Text(plural(roles.size, "%d role", "%d roles"), color = palette.muted, fontSize = 12.sp)
            // The translated "Timed out" string serves as the icon's content description. It is
            // drawn 6dp after the role count in the warning tint.
            if (m.timedOut()) Icon(Icons.Filled.History, t("Timed out"), Modifier.padding(start = 6.dp).size(16.dp), tint = palette.warning)
        })
    }
}
