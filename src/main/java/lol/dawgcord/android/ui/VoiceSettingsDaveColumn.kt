/*
 * Shows one encryption switch whose starting value is read from the stored "daveEnabled" flag,
 * which defaults to on, and saves each toggle back to the store.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.voice.DaveNative

/** Encryption section of the voice settings page. */
@Composable
internal fun ColumnScope.VoiceSettingsDaveColumn(vm: AppViewModel) {
    // Because of remember, the store is read only on first composition, so changes made to the
    // store elsewhere do not refresh this switch.
    val dave = remember { mutableStateOf(vm.store.bool("daveEnabled", true)) }
    // The switch can still be toggled when the native library is unavailable, and only the hint
    // text changes.
    SwitchRow(
        t("End-to-end encryption"),
        dave.value,
        {
            dave.value = it
            vm.store.putBool("daveEnabled", it)
        },
        hint = if (DaveNative.available) t("Applies to the next call you join.")
            else t("Not available on this phone."),
    )
}
