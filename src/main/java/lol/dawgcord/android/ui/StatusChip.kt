/*
 * Draws the status filter chip at one index of the status list. The label is the status name plus
 * its count from the report's "counts" object. For example, "open" with counts {"open": 4} reads
 * "Open · 4", and an unknown "escalated" with no count reads just "Escalated". The chip is
 * selected when statusState holds that status.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.int
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.i18n.t

class StatusChip(
    private val items: List<String>,
    private val report: JsonObject?,
    private val statusState: MutableState<String>,
) {
    @Composable
    fun invoke(
        it: LazyItemScope,
        index: Int,
    ) {
        val st = items[index]
        val counts = report?.obj("counts")
        // A missing report, a missing counts object or a missing entry gives null, which drops the
        // " · n" suffix.
        val n = counts?.int(st)
        Chip(
            label = reportStatus(st) + if (n != null) " · $n" else "",
            selected = statusState.value == st,
            onClick = remember(statusState, st) { AdminUsersFilterAction(st, statusState) },
        )
    }
}

// Label of a report status.
private fun reportStatus(status: String): String = when (status) {
    "open" -> t("Open")
    "resolved" -> t("Resolved")
    "dismissed" -> t("Dismissed")
    "pending" -> t("Pending")
    else -> status.replaceFirstChar { it.uppercase() }
}

// Selects a report status filter.
private class StatusSelect(private val status: String, private val state: MutableState<String>) : () -> Unit {
    override fun invoke() { state.value = status }
}
