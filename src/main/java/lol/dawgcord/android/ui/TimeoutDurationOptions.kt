/*
 * Lists six fixed timeout durations as rows. Picking one clears timeoutPicker and asks the view
 * model to time the user out for that many minutes.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t

class TimeoutDurationOptions(
    private val vm: AppViewModel,
    private val guildId: String,
    private val userId: String,
    private val timeoutPicker: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
    // Durations are in minutes: 1440 is 24 × 60 (one day), and 10080 is 7 × 1440 (one week).
    val durations = listOf(
        1 to t("60 seconds"),
        5 to t("5 minutes"),
        10 to t("10 minutes"),
        60 to t("1 hour"),
        1440 to t("1 day"),
        10080 to t("1 week"),
    )
    durations.forEach { (minutes, label) ->
        SettingsRow(
            label = label,
            chevron = false,
            onClick = remember(vm, guildId, userId, minutes) {
                {
                    // The flag is cleared before the timeout request is sent.
                    timeoutPicker.value = false
                    vm.timeout(guildId, userId, minutes, null)
                }
            },
        )
    }
    }

}
