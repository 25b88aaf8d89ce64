/*
 * Offers two radio rows that set notifications to 0 for all messages or to 1 for mentions only.
 * The row whose code matches the current value is shown as selected.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t

/** Notifications, two options */
internal class OverviewNotificationsContent(
    private val notifications: MutableState<Int>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        RadioRow(
            t("All Messages"),
            notifications.value == 0,
            remember(notifications) { { notifications.value = 0 } },
        )
        // Any value other than 0 or 1 leaves neither row selected.
        RadioRow(
            t("Only @mentions"),
            notifications.value == 1,
            remember(notifications) { { notifications.value = 1 } },
        )
    }
}
