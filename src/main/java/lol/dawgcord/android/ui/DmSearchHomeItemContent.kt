/*
 * Draws one row of a lazy list of user IDs. It looks up the user and their name in the view model,
 * then shows an avatar, a bold one-line name and, when one is known, a muted username. A tap
 * passes the ID to onFrom, and a long press opens a plain sheet for that user.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import lol.dawgcord.android.ui.theme.Palette

/** LazyColumn item content for the user rows of the DM search home list:
 *  avatar, display name and username. Tapping a row picks that user. */
internal class DmSearchHomeItemContent(
    private val items: List<String>,
    private val onFrom: (String) -> Unit,
    private val vm: AppViewModel,
    private val p: Palette,
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * idx must be a valid index into items, so the item count given to the list has to match
     * items.size.
     */
    @Composable override operator fun invoke(scope: LazyItemScope, idx: Int) { val userId = items[idx]
            val u = vm.userById(userId)
            val name = vm.nameIn(null, userId)
            // Keyed on onFrom and userId, so pressable gets the same lambda across recompositions
            // and a new one only when either value changes.
            val select = remember(onFrom, userId) { { onFrom(userId) } }
            val longPress = remember(vm, userId) { { vm.showPlainSheet(AppViewModel.SearchFrom(userId)) } }
            Row(
                Modifier.fillMaxWidth().pressable(onClick = select, onLongClick = longPress)
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                UserAvatar(vm, userId, 40.dp)
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the text column the width left after the 40dp avatar and the
                // 12dp spacer, so long text is cut at one line instead of widening the row.
                Column(Modifier.weight(1f)) {
                    Text(
                        name,
                        color = p.header,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                    )
                    // If userById returns null or the user has no username, this line is left out
                    // and the row shows only the name.
                    u?.username?.let {
                        Text(it, color = p.muted, fontSize = 12.sp, maxLines = 1)
                    }
                }
            } }
}
