/*
 * Radio group that picks the new channel's type. Each row shows as selected when the shared type
 * state holds its code, and writes that code when tapped. The submit button sends the chosen code
 * with the create request.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

// Channel type codes: 0 text, 2 voice, 5 announcement, 15 forum.
@Composable
internal fun ColumnScope.CreateChannelTypeRows(
    type: MutableState<Int>,
    palette: Palette,
) {
    // A type value that matches none of the four codes, such as 4, leaves every row unselected.
    RadioRow(
        t("Text"),
        type.value == 0,
        { type.value = 0 },
        t("Send messages, images, GIFs, emoji, opinions, and puns"),
    ) { CreateChannelTextIcon(palette) }
    RadioRow(
        t("Voice"),
        type.value == 2,
        { type.value = 2 },
        t("Hang out together with voice, video, and screen share"),
    ) { CreateChannelVoiceIcon(palette) }
    RadioRow(
        t("Announcement"),
        type.value == 5,
        { type.value = 5 },
        t("Important updates for people in and out of the server"),
    ) { CreateChannelAnnouncementIcon(palette) }
    RadioRow(
        t("Forum"),
        type.value == 15,
        { type.value = 15 },
        t("Create a space for organized discussions"),
    ) { CreateChannelForumIcon(palette) }
}
