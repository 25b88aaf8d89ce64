package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

// "Add a role or member" header followed by the entry-row group, then a 16dp bottom spacer.
@Composable
fun ColumnScope.PermissionsPageContent(
    palette: Palette, guild: Guild, adding: MutableState<Boolean>,
    pickingMember: MutableState<Boolean>, channel: Channel, vm: AppViewModel, isPrivate: Boolean
) {
    // Text, modifier and colour are positional; the 16dp padding on every
    // side sets the header's inset.
    Text(t("Add a role or member"), Modifier.padding(16.dp), palette.header, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    // The 16dp horizontal inset matches the header's padding, so the rows line up under the title
    // text.
    Group(Modifier.padding(horizontal = 16.dp)) {
        // The adding and pickingMember states belong to the caller, so the row's changes to them
        // are seen outside this page.
        PermissionsRoleRows(guild, adding, pickingMember, channel, vm, isPrivate, palette)
    }
    Spacer(Modifier.height(16.dp))
}
