/*
 * Draws one incoming friend-request row for the relationship at a given index: avatar, display
 * name, a fixed message, and accept and decline buttons. Tapping the row opens the relationship,
 * the check button adds the friend and the close button removes the relationship. Each of these
 * goes through its own action object built from the view model and the item. Colours come from the
 * palette passed in.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Relationship
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

class NotificationsRequestItem(private val items: List<Relationship>, private val vm: AppViewModel, private val p: Palette) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Each action is remembered keyed on vm and item, so recomposition reuses it until either
        // changes, as when a different relationship lands at this index.
        Row(Modifier.fillMaxWidth().pressable(onClick = remember(vm, item) { OpenRelationshipAction(vm, item) }).padding(horizontal = 16.dp, vertical = 10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            UserAvatar(vm, item.userId, size = 44.dp, pre = item.user, ring = p.surface)
            Spacer(Modifier.width(12.dp))
            // Weight 1 gives the text column all leftover width, which pushes the two 36 dp
            // buttons to the row's end.
            Column(Modifier.weight(1f)) {
                Text(vm.nameIn(null, item.userId), color = p.header, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text(t("sent you a friend request."), color = p.muted, fontSize = 13.sp)
            }
            CircleAction(Icons.Filled.Check, null, remember(vm, item) { AddFriendAction(vm, item) }, bg = p.positive, size = 36.dp)
            Spacer(Modifier.width(8.dp))
            CircleAction(Icons.Filled.Close, null, remember(vm, item) { RemoveRelationshipAction(vm, item) }, bg = p.danger, size = 36.dp)
        }
    }
}
