package lol.dawgcord.android.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import kotlin.collections.sortedBy
import kotlin.ranges.coerceAtLeast

/** Live reorder state for the guild rail. Bounds are registered by key by the rail's entries (guilds and folders). */
class RailDragState {
    val bounds = mutableStateMapOf<String, Rect>()
    var railBounds by mutableStateOf(Rect.Zero)
    var dragging by mutableStateOf<String?>(null)
    var pointer by mutableStateOf(Offset.Zero)
    var grab by mutableStateOf(Offset.Zero)
    var target by mutableStateOf<RailDrop?>(null)

    /** Moves the pointer and recomputes the drop target from its vertical position. */
    fun update(at: Offset) { pointer = at; target = dropAt(at.y) }

    /** Starts dragging [guildId]; [grab] is where the finger holds the item, [at] the pointer in window coordinates. */
    fun begin(guildId: String, grab: Offset, at: Offset) { dragging = guildId; this.grab = grab; update(at) }

    /** Ends the drag: nothing is lifted and no target is shown. */
    fun finish() { dragging = null; target = null }

    private fun dropAt(y: Float): RailDrop? {
        val me = dragging ?: return null
        // Leaves out the dragged guild's own row and orders the rows top to bottom.
        val rows = bounds.filterKeys { it != "g:$me" }.entries.sortedBy { it.value.top }
        if (rows.isEmpty()) return null
        for ((key, b) in rows) {
            if (y < b.top || y > b.bottom) continue
            // Gives the fraction down the row, with the height floored at 1 so a zero-height row
            // can't divide by zero. For example, top 100, bottom 150 and y 140 give 0.8, which is
            // After.
            val f = ((y - b.top) / (b.bottom - b.top).coerceAtLeast(1f))
            // Upper part of a row inserts before it, lower part after it, the middle drops into it.
            return when { f < HOLD_LO -> RailDrop.Before(key); f > HOLD_HI -> RailDrop.After(key); else -> RailDrop.Into(key) }
        }
        // A y in a gap or past the edges goes before the next row below it, or else after the last
        // row.
        val below = rows.firstOrNull { it.value.top > y }
        return if (below != null) RailDrop.Before(below.key) else RailDrop.After(rows.last().key)
    }

    private companion object { const val HOLD_LO = 0.28f; const val HOLD_HI = 0.72f }
}

/** Where a dragged guild lands relative to the rail row [key]: above it, below it, or into it (folder). */
sealed interface RailDrop {
    val key: String
    data class Before(override val key: String) : RailDrop
    data class After(override val key: String) : RailDrop
    data class Into(override val key: String) : RailDrop
}
