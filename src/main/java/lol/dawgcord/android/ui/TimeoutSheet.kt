/*
 * Lays out the timeout sheet body: a bold heading naming the member, a short note on what a
 * timeout blocks, then the duration rows inside a padded Group. The same timeoutPicker state is
 * handed through to TimeoutDurationOptions, so choosing a duration sets that flag back to false.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

class TimeoutSheet(
    private val name: String,
    private val p: Palette,
    private val vm: AppViewModel,
    private val guildId: String,
    private val userId: String,
    private val timeoutPicker: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
    Text(
        t("Timeout %s", name),
        color = p.header,
        fontWeight = FontWeight.Bold,
        fontSize = 18.sp,
        modifier = Modifier.padding(16.dp),
    )
    Text(
        t("Members in timeout can't send messages, react, join voice, or speak."),
        color = p.muted,
        fontSize = 14.sp,
        modifier = Modifier.padding(horizontal = 16.dp),
    )
    Group(Modifier.padding(16.dp)) {
        // A new TimeoutDurationOptions is built on each recomposition. It keeps no state of its
        // own beyond the values passed in.
        TimeoutDurationOptions(vm, guildId, userId, timeoutPicker).Content()
    }
    }

}
