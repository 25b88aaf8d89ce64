/*
 * Builds the editable time section of the event form: start, end, an optional row to clear the
 * end, and the recurrence row. Tapping start or end calls pick, which chains the system date
 * dialog into the time dialog and writes the chosen moment back into the shared MutableState
 * holders. The clear row appears only while an end is set and needsEnd is false.
 */
package lol.dawgcord.android.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.text.format.DateFormat
import java.util.Calendar
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceAtLeast
import lol.dawgcord.android.i18n.t

/**
 * needsEnd makes the end time mandatory by hiding the clear row. This class only ever sets
 * repeatSheet to true.
 */
internal class TimeRows(
    private val ctx: Context,
    private val needsEnd: Boolean,
    private val start: MutableState<Long>,
    private val end: MutableState<Long?>,
    private val repeat: MutableState<String?>,
    private val repeatSheet: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope): Unit = with(scope) {
        SettingsRow(
            label = t("Starts"),
            value = formatDateTime(start.value),
            textAccent = false,
            onTap = remember(ctx) {
                {
                    val s = start.value
                    pick(ctx, s) { ms ->
                        // Moving the start keeps the existing duration, at least one minute.
                        val oldEnd = end.value
                        // The duration is taken before start is overwritten. For example, a start
                        // of 10:00 and an end of 11:30 give 90 minutes, so picking 14:00 moves the
                        // end to 15:30. A gap of zero or less becomes one minute.
                        val duration = oldEnd?.let { it - start.value }
                        start.value = ms
                        if (duration != null) end.value = ms + duration.coerceAtLeast(60_000L)
                    }
                }
            },
        )
        RowDivider(16.dp)
        SettingsRow(
            label = t("Ends"),
            value = end.value?.let { formatDateTime(it) } ?: t("Not set"),
            textAccent = false,
            onTap = remember(ctx) {
                {
                    // With no end yet, the dialogs open one hour (3,600,000 ms) after the start.
                    val pick = end.value ?: (start.value + 3_600_000L)
                    pick(ctx, pick) { ms -> end.value = ms }
                }
            },
        )
        if (end.value != null && !needsEnd) {
            RowDivider(16.dp)
            SettingsRow(
                label = t("Clear the end time"),
                textAccent = false,
                onTap = remember { { end.value = null } },
            )
        }
        RowDivider(16.dp)
        // Tapping opens the recurrence sheet.
        SettingsRow(
            label = t("Event Frequency"),
            value = repeat.value?.let { recurrenceLabel(it) } ?: t("Does not repeat"),
            onTap = remember { { repeatSheet.value = true } },
        )
    }
}

// The system date picker, then the time picker, opened at [initial]; reports the chosen moment.
private fun pick(ctx: Context, initial: Long, onPicked: (Long) -> Unit) {
    // The calendar is seeded from initial, so both dialogs open on that date and time. The seconds
    // are set to zero when the result is written.
    val cal = Calendar.getInstance().apply { timeInMillis = initial }
    DatePickerDialog(ctx, { _, y, m, d ->
        TimePickerDialog(ctx, { _, h, min ->
            cal.set(y, m, d, h, min, 0)
            // Runs only if the user confirms both dialogs. Cancelling either dialog leaves the
            // state unchanged.
            onPicked(cal.timeInMillis)
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), DateFormat.is24HourFormat(ctx)).show()
    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
}
