/*
 * Draws the header row above the search history list: a label that fills the spare width and a
 * round "Clear all" action. The caller shares the list state, so clearing wipes the stored history
 * through SearchHistory and also empties that state, and the shown rows vanish at once.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

internal class DmHistoryHeader(private val p: Palette, private val vm: AppViewModel, private val history: MutableState<List<String>>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Header: label + "Clear all" to wipe the whole history.
        Row(Modifier.fillMaxWidth().padding(start = 16.dp, top = 12.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically) {
            SectionLabel(t("Search History"), Modifier.weight(1f))
            Text(t("Clear all"), color = p.brandText, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clip(CircleShape).clickable { SearchHistory.clear(vm); history.value = emptyList() }.padding(8.dp))
        }
    }
}
