/*
 * Builds the sheet body for one pending upload: images and videos get a description field, every
 * file gets a spoiler switch, and each edit is passed to update.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.UploadFile
import lol.dawgcord.android.i18n.t

class PendingFileSheetContent(
    private val f: UploadFile,
    private val update: (UploadFile) -> Unit,
    private val descriptionState: MutableState<String>,
) {
    @Composable
    fun ColumnScope.Content() {
        // Only MIME types starting with image/ or video/ show the description section; any other
        // file sees just the spoiler switch.
        if (f.mime.startsWith("image/") || f.mime.startsWith("video/")) {
            SettingsRow(t("Image Description"), description = t("Describe this for people who use a screen reader."), chevron = false, onClick = null)
            Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                // Input is cut to 1000 characters before it is stored, and a blank value is sent
                // as null so that no empty description is kept.
                DTextField(descriptionState.value, { s ->
                    descriptionState.value = s.take(1000)
                    update(f.with(description = descriptionState.value.ifBlank { null }))
                }, Modifier.fillMaxWidth(), placeholder = t("Add a description"), singleLine = false)
            }
            RowDivider(16.dp)
        }
        SwitchRow(t("Mark as spoiler"), f.spoiler, { update(f.with(spoiler = it)) })
    }
}
