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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.ui.theme.Palette

/**
 * Per-index content for a lazy list of channels. The index must be valid for items, or
 * items[index] throws.
 */
internal class PeopleResultsItemContent(
    private val items: List<Channel>,
    private val vm: AppViewModel,
    private val palette: Palette,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val c = items[index]
        // Remembered on vm and c, so the tap callback is rebuilt only when either changes, not on
        // every recomposition.
        androidx.compose.foundation.layout.Row(
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .pressable(onClick = remember(vm, c) { peopleResultsPressAction(vm, c) })
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            GroupIcon(vm, c, 40.dp)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the texts the width left after the 40dp icon and 12dp spacer, so
            // long text ellipsizes instead of widening the row.
            androidx.compose.foundation.layout.Column(
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    c.title,
                    color = palette.header,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Recipient names on one line, comma-separated; no recipients gives an empty line.
                Text(
                    c.recipients.joinToString(", ") { peopleResultsRecipientName(it) },
                    color = palette.muted,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
