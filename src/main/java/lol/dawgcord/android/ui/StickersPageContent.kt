/*
 * Renders the sticker settings page into the caller's column. It shows a help text, an upload
 * button when creation is allowed, and then a loading indicator, an empty state or the sticker
 * list. The caller owns all state and passes it in. The list reads the stickers list and the
 * loaded flag. Tapping an editable row writes that sticker into the editing, name, emoji and
 * description states. Uploads go through the supplied pick callback.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Sticker
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

/**
 * Holds no state of its own: every field is either a flag or callback fixed at construction, or a
 * Compose state shared with the caller.
 */
internal class StickersPageContent(
    private val palette: Palette,
    private val canCreate: Boolean,
    private val pick: () -> Unit,
    private val stickers: SnapshotStateList<JsonObject>,
    private val loaded: MutableState<Boolean>,
    private val vm: AppViewModel,
    private val canManage: Boolean,
    private val editing: MutableState<JsonObject?>,
    private val name: MutableState<String>,
    private val emoji: MutableState<String>,
    private val description: MutableState<String>,
) {
    @Composable operator fun invoke(page: ColumnScope) =
        with(page) {
            Text(
                t("Upload stickers that anyone can use in this server. Stickers are PNG, APNG, GIF or Lottie files up to 512 KB."),
                modifier = Modifier.padding(vertical = 8.dp),
                color = palette.muted,
                fontSize = 14.sp,
            )
            if (canCreate) {
                DButton(t("Upload Sticker"), pick, modifier = Modifier.fillMaxWidth(), icon = Icons.Filled.Add)
            }
            when {
                // Loading is checked first, so the empty state appears only after loaded becomes
                // true, even while the list is still empty.
                !loaded.value -> Loading()
                stickers.isEmpty() -> EmptyState(t("No stickers yet"), null, Icons.Filled.TextFields)
                else -> {
                    SectionLabel(plural(stickers.size, "%d Sticker", "%d Stickers"))
                    Group {
                        for (raw in stickers) {
                            // Entries that Sticker.parse returns null for are skipped and get no
                            // row.
                            val s = Sticker.parse(raw) ?: continue
                            // Compares the sticker's user.id with the signed-in user's id. A
                            // missing user object or id gives null on the left side.
                            val isMine = raw.obj("user")?.str("id") == vm.me?.id
                            SettingsRow(
                                title = s.name,
                                sub = raw.str("tags")?.takeIf { it.isNotBlank() },
                                leading = { StickerRow(vm, s).content() },
                                // Managers may edit any sticker, creators only their own.
                                onClick =
                                    if (canManage || (canCreate && isMine)) {
                                        {
                                            // editing keeps the raw JSON of the chosen sticker.
                                            // The three form states are prefilled from it so edits
                                            // start from the current values.
                                            editing.value = raw
                                            name.value = s.name
                                            // The emoji form field is filled from the tags string
                                            // and becomes empty when tags are absent.
                                            emoji.value = raw.str("tags").orEmpty()
                                            description.value = raw.str("description").orEmpty()
                                        }
                                    } else {
                                        // Rows the user may not edit get a null onClick instead of
                                        // a handler.
                                        null
                                    },
                            )
                        }
                    }
                }
            }
        }
}
