/*
 * Renders a server's emoji settings page and the naming sheet that opens after an image is picked.
 * Picking an image stores its Uri in pendingUri, and a non-null pendingUri is what shows the
 * bottom sheet. The sheet sends the name and Uri to the view model, and the completion callback
 * clears pendingUri, which closes the sheet.
 */
package lol.dawgcord.android.ui

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
internal fun EmojiPage(vm: AppViewModel, guild: Guild) {
    val p = DC.p
    var pendingUri by remember { mutableStateOf<Uri?>(null) }
    var pendingName by remember { mutableStateOf("") }
    // Each new pick also clears pendingName, so a name typed for an earlier image is not carried
    // over.
    val pickImage = rememberCroppingImagePicker(1f) { uri -> pendingUri = uri; pendingName = "" }
    // permission bit required to delete emoji
    val canManage = vm.canGuild(guild.id, Perm.MANAGE_EXPRESSIONS)
    Page(t("Emoji"), onBack = { vm.nav.pop() }) {
        Text(
            t("Add custom emoji that anyone can use in this server. Names must be at least 2 characters and only contain letters, numbers and underscores."),
            color = p.muted, fontSize = 14.sp, modifier = Modifier.padding(vertical = 8.dp),
        )
        DButton(t("Upload Emoji"), onClick = pickImage, modifier = Modifier.fillMaxWidth(), icon = Icons.Filled.Add)
        SectionLabel(plural(guild.emojis.size, "%d Emoji", "%d Emoji"))
        Group { EmojiRows(guild, vm, canManage, p) }
    }
    // Dismissing the sheet only nulls pendingUri, so nothing is uploaded and the picked image is
    // dropped.
    pendingUri?.let { uri ->
        val onDismiss = remember { { pendingUri = null } }
        DSheet(onDismiss = onDismiss) {
            Column(Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AsyncImage(model = uri, contentDescription = null, modifier = Modifier.size(56.dp))
                    Spacer(Modifier.width(12.dp))
                    // Disallowed characters are replaced with underscores rather than removed, so
                    // "my emoji!" becomes "my_emoji_".
                    DTextField(pendingName, { pendingName = it.replace(Regex("[^A-Za-z0-9_]"), "_") },
                        modifier = Modifier.weight(1f), placeholder = t("Emoji Name"), maxChars = 32)
                }
                Spacer(Modifier.height(16.dp))
                // The remembered lambda reads pendingName through its state delegate when clicked,
                // so the latest typed name is used even though the name is not a key.
                DButton(t("Upload"), onClick = remember(vm, guild, uri) {
                    {
                        val finalName = pendingName.ifBlank { "emoji" }
                        // The sheet stays open until uploadEmoji runs this callback.
                        vm.uploadEmoji(guild.id, finalName, uri) {
                            pendingUri = null
                        }
                    }
                }, modifier = Modifier.fillMaxWidth(), enabled = pendingName.length >= 2)
            }
        }
    }
}
