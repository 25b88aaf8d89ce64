/*
 * Shows a guild's stickers and offers two bottom sheets: one uploads a new sticker from a picked
 * image, the other edits or deletes an existing one. StickersPage owns all the state. The list is
 * fetched again each time tick changes, and every successful upload, save or delete increments
 * tick. The name, emoji and description fields are shared by both sheets. Their state holders go
 * to StickersPageContent and updateSticker, so all of them read and write the same values.
 */
package lol.dawgcord.android.ui

import android.app.Application
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.data.Sticker
import lol.dawgcord.android.data.UploadFile
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
fun StickersPage(vm: AppViewModel, g: Guild) {
    val p = DC.p
    // Holds raw JSON objects. The list is cleared and refilled only when a fetch succeeds, so a
    // failed reload keeps the previous entries.
    val stickers = remember { mutableStateListOf<JsonObject>() }
    // Bumped to reload the sticker list
    var tick by remember { mutableStateOf(0) }
    // The holder is passed on as well as the delegate. It becomes true after the first fetch
    // attempt, whether that attempt succeeded or failed.
    val loadedS = remember { mutableStateOf(false) }; var loaded by loadedS
    // A non-null URI shows the upload sheet. Dismissing the sheet or a successful upload sets it
    // back to null.
    var pending by remember { mutableStateOf<Uri?>(null) }
    val editingS = remember { mutableStateOf<JsonObject?>(null) }; var editing by editingS
    val nameS = remember { mutableStateOf("") }; var name by nameS
    val emojiS = remember { mutableStateOf("") }; var emoji by emojiS
    val descriptionS = remember { mutableStateOf("") }; var description by descriptionS
    // Picking an image clears the shared fields, so values left over from an earlier edit don't
    // appear in the upload sheet.
    val pickSticker = rememberImagePicker { uri ->
        pending = uri
        name = ""; emoji = ""; description = ""
    }

    val canEmojis = vm.canGuild(g.id, Perm.MANAGE_EXPRESSIONS)
    // Either check allows uploading; canEmojis opens any sticker for editing or deleting, the other
    // only the member's own.
    val canManage = canEmojis || vm.canGuild(g.id, Perm.CREATE_EXPRESSIONS)

    // The effect is keyed on tick, so it runs on first composition and again after each increment.
    // For example, an upload moves tick from 0 to 1 and triggers a refetch.
    LaunchedEffect(tick) {
        runCatching { vm.rest.getList("/guilds/${g.id}/stickers") }.onSuccess {
            stickers.clear(); stickers.addAll(it)
        }
        loaded = true
    }

    Page(t("Stickers"), back = { vm.nav.pop() }) {
        // StickersPageContent returns a content lambda, which is invoked here with Page's receiver
        // as its argument.
        StickersPageContent(p, canManage, { pickSticker() }, stickers, loadedS, vm, canEmojis, editingS, nameS, emojiS, descriptionS)(this)
    }

    pending?.let { uri ->
        DSheet(onDismiss = { pending = null }) {
            Column(Modifier.padding(16.dp)) {
                AsyncImage(model = uri, contentDescription = null, modifier = Modifier.size(96.dp).align(Alignment.CenterHorizontally))
                Spacer(Modifier.height(12.dp))
                DTextField(value = name, onValueChange = { name = it }, placeholder = t("Sticker Name"), maxLength = 30)
                Spacer(Modifier.height(10.dp))
                DTextField(value = emoji, onValueChange = { emoji = it }, placeholder = t("Related Emoji"), maxLength = 200, placeholderEmoji = "😄")
                Spacer(Modifier.height(10.dp))
                DTextField(value = description, onValueChange = { description = it }, placeholder = t("Description"), maxLength = 100)
                Spacer(Modifier.height(16.dp))
                // Uploading is enabled only when the trimmed name has at least 2 characters and
                // the emoji is not blank. For example, " a " trims to "a", which has length 1, so
                // the button stays disabled.
                DButton(t("Upload"), {
                    val app = vm.getApplication<Application>()
                    vm.act(t("Sticker added"), {
                        pending = null; tick++
                    }) {
                        // Reads the whole image into memory. If the resolver can't report a MIME
                        // type, the upload uses image/png.
                        val bytes = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                        // Fields are trimmed; the related emoji is sent as the sticker's tag.
                        vm.rest.uploadSticker(g.id, name.trim(), emoji.trim(), description.trim(), UploadFile("sticker", app.contentResolver.getType(uri) ?: "image/png", bytes))
                    }
                }, Modifier.fillMaxWidth(), enabled = name.trim().length >= 2 && emoji.isNotBlank())
            }
        }
    }

    editing?.let { s ->
        val id = s.str("id") ?: return@let
        DSheet(onDismiss = { editing = null }) {
            Column(Modifier.padding(16.dp)) {
                // A preview is drawn only when Sticker.parse returns a sticker. The fields still
                // appear without it.
                Sticker.parse(s)?.let { StickerView(vm, it, Modifier.size(96.dp).align(Alignment.CenterHorizontally)) }
                Spacer(Modifier.height(12.dp))
                DTextField(value = name, onValueChange = { name = it }, placeholder = t("Sticker Name"), maxLength = 30)
                Spacer(Modifier.height(10.dp))
                DTextField(value = emoji, onValueChange = { emoji = it }, placeholder = t("Related Emoji"), maxLength = 200)
                Spacer(Modifier.height(10.dp))
                DTextField(value = description, onValueChange = { description = it }, placeholder = t("Description"), maxLength = 100)
                Spacer(Modifier.height(16.dp))
                // Gets the field holders rather than their values, and uses the same enable rule
                // as the upload sheet. On success the sheet closes and the list reloads.
                DButton(t("Save"), {
                    vm.act(t("Changes saved"), {
                        editing = null; tick++
                    }) { updateSticker(vm, g, id, nameS, emojiS, descriptionS) }
                }, Modifier.fillMaxWidth(), enabled = name.trim().length >= 2 && emoji.isNotBlank())
                Spacer(Modifier.height(8.dp))
                DButton(t("Delete Sticker"), {
                    // The delete request runs only after the user confirms. If the sticker has no
                    // name, the prompt uses an empty string in its place.
                    vm.confirm(t("Delete Sticker"), t("Delete %s?", s.str("name") ?: ""), t("Delete")) {
                        vm.act(t("Sticker deleted"), {
                            editing = null; tick++
                        }) { vm.rest.delete("/guilds/${g.id}/stickers/$id") }
                    }
                }, Modifier.fillMaxWidth(), kind = ButtonKind.DANGER)
            }
        }
    }
}
