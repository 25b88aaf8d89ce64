/*
 * A bottom sheet lets the user rename a group, pick or remove its icon, save, or leave the group.
 * Local state holds the edited name, a newly picked icon string and a removal flag, and all three
 * reset when the channel id changes. A picked image is read with readDataUri and replaces the
 * preview; if the read fails, a toast appears instead. Save sends the trimmed name, the picked
 * icon and the flag to the view model in a coroutine, and the sheet closes only if that call
 * returns normally.
 */
package lol.dawgcord.android.ui

import android.app.Application
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// Sheet for editing a group's name and icon.
@Composable
fun CustomizeGroupSheet(vm: AppViewModel, channel: Channel, onDismiss: () -> Unit) {
    val p = DC.p
    val app = vm.getApplication<Application>()
    // Keying on channel.id keeps edits across recompositions but starts over from the channel's
    // name when another channel is shown; a null name starts as empty text.
    var name by remember(channel.id) { mutableStateOf(channel.name ?: "") }
    var icon by remember(channel.id) { mutableStateOf<String?>(null) }
    var removeIcon by remember(channel.id) { mutableStateOf(false) }
    // Not keyed on the channel, and used only as the Save button's loading state.
    var busy by remember { mutableStateOf(false) }
    val pick = rememberCroppingImagePicker(1f, true) { uri: Uri ->
        runCatching { readDataUri(app, uri) }
            .onSuccess {
                // A new pick cancels any earlier Remove, so the picked icon is sent instead of a
                // removal.
                icon = it
                removeIcon = false
            }
            .onFailure { vm.toast = errorText(it) }
    }
    DSheet(onClose = onDismiss) {
        Column(modifier = Modifier.padding(horizontal = 16.dp)) {
            Text(
                t("Customize Group"),
                modifier = Modifier.padding(vertical = 8.dp),
                color = p.header,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(72.dp)
                        .clip(CircleShape)
                        .background(p.modSubtle)
                        .clickable { pick() },
                    contentAlignment = Alignment.Center,
                ) {
                    // A local copy lets the smart cast to non-null work, which a delegated var
                    // does not allow.
                    val picked = icon
                    // Preview priority: the newly picked image first, then the existing icon
                    // unless marked for removal, otherwise a camera placeholder.
                    if (picked != null) {
                        AsyncImage(
                            picked, null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    } else if (!removeIcon && channel.icon != null) {
                        GroupIcon(vm, channel, 72.dp)
                    } else {
                        Icon(Icons.Filled.PhotoCamera, t("Change Icon"), tint = p.iconStrong)
                    }
                }
                Spacer(Modifier.width(12.dp))
                Column {
                    TextButton(onClick = { pick() }) { Text(t("Change Icon"), color = p.header) }
                    // Checks channel.icon, not removeIcon, so after Remove on a channel with an
                    // icon the button stays visible.
                    if (channel.icon != null || icon != null) {
                        TextButton(onClick = {
                            icon = null
                            removeIcon = true
                        }) { Text(t("Remove Icon"), color = p.danger) }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            DTextField(
                name,
                { name = it.take(100) },
                hint = t("Group Name"),
                placeholder = channel.title,
            )
            Spacer(Modifier.height(12.dp))
            DButton(
                t("Save"),
                {
                    // finally clears busy whether updateGroup returns or throws; if it throws,
                    // onDismiss is skipped and the sheet stays open.
                    busy = true
                    vm.launch {
                        try {
                            // Trimming happens only at save, so spaces can be typed freely; a name
                            // of only spaces is sent as empty text.
                            vm.updateGroup(channel.id, name.trim(), icon, removeIcon)
                            onDismiss()
                        } finally {
                            busy = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                loading = busy,
            )
            Spacer(Modifier.height(12.dp))
            Group {
                // The sheet closes right after leaveGroup is called, without waiting for any
                // result.
                TextButton(onClick = {
                    vm.leaveGroup(channel)
                    onDismiss()
                }) { Text(t("Leave Group")) }
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}
