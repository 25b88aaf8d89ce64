/*
 * Shows toggles for GIF autoplay and emoji animation that save each change through the view model.
 * The emoji toggle writes both a local pref and a text setting under one key.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
fun ColumnScope.GifAndEmojiSettingsContent(vm: AppViewModel) {
    SwitchRow(
        t("Automatically play GIFs when possible."),
        DC.autoplayGifs
    ) { vm.setLocalPref("autoplayGifs", it) }
    SwitchRow(
        t("Play animated emoji"),
        DC.animateEmoji
    ) {
        vm.setLocalPref("animateEmoji", it)
        vm.setTextSetting("animateEmoji", it)
    }
}
