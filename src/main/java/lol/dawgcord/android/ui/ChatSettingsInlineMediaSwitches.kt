/*
 * Draws two inline-media switches, keyed "inlineEmbedMedia" for linked media and
 * "inlineAttachmentMedia" for direct uploads, each reading and writing its own text setting.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t

/** Inline-media toggles for embeds vs Dawgcord attachments. */
@Composable
internal fun ColumnScope.ChatSettingsInlineMediaSwitches(vm: AppViewModel) {
    // Arguments here are positional: label, checked state, then change callback.
    SwitchRow(t("When posted as links to chat"),
        vm.textSetting("inlineEmbedMedia", true), { vm.setTextSetting("inlineEmbedMedia", it) })
    SwitchRow(t("When uploaded directly to Dawgcord"),
        vm.textSetting("inlineAttachmentMedia", true), { vm.setTextSetting("inlineAttachmentMedia", it) })
}
