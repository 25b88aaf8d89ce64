/*
 * Renders a reorderable list of badges in a Compose column. A row can move by a long-press drag on
 * the row, by a plain vertical drag on its handle, or by accessibility move-up and move-down
 * actions, and its hidden flag can be toggled. Every path writes a new list into the shared badges
 * state, so the column recomposes in the new order. The dragging id and dragOffset states are
 * shared by all rows: the id picks the lifted row, and dragBy keeps the offset within about half a
 * row by swapping slots.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.zIndex
import lol.dawgcord.android.data.BadgeOrder
import lol.dawgcord.android.data.ManagedBadge
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

/**
 * The caller owns all three mutable states. rowPx should be one row's height in pixels, because
 * dragBy uses it both as the swap threshold and as the offset correction after a swap.
 */
@Composable
private fun ColumnScope.BadgeListContent(
    badges: MutableState<List<ManagedBadge>>,
    model: AppViewModel,
    palette: Palette,
    rowPx: Float,
    dragging: MutableState<String?>,
    dragOffset: MutableFloatState,
) {
    // The index captured by each row's lambdas comes from this snapshot, so the accessibility
    // actions use each row's position as of the last composition.
    val ordered = badges.value
    Column {
        ordered.forEachIndexed { index, binding ->
            key(binding.id) {
                // Only the row whose id matches is drawn lifted; when dragging is null, no row is.
                val isDragging = dragging.value == binding.id
                // The whole row reorders after a long press; the handle reorders on a plain vertical drag.
                val rowModifier = Modifier
                    .zIndex(if (isDragging) 1f else 0f)
                    .graphicsLayer {
                        // The row is shifted by the leftover drag distance, not by the whole drag,
                        // because dragBy subtracts a row height each time it swaps slots.
                        translationY = if (isDragging) dragOffset.value else 0f
                        // The shadow and zIndex 1 keep the lifted row drawn above any neighbour it
                        // overlaps.
                        shadowElevation = if (isDragging) 16f else 0f
                    }
                    .background(if (isDragging) palette.surfaceHighest else palette.card)
                    .pointerInput(binding.id) {
                        // The detector is keyed by id inside key(binding.id), so it stays attached
                        // to the same badge while that badge changes index mid-drag. End and
                        // cancel both clear the state so no row stays lifted.
                        detectDragGesturesAfterLongPress(
                            onDragStart = {
                                dragging.value = binding.id
                                dragOffset.value = 0f
                            },
                            onDragEnd = {
                                dragging.value = null
                                dragOffset.value = 0f
                            },
                            onDragCancel = {
                                dragging.value = null
                                dragOffset.value = 0f
                            },
                            onDrag = { change, amount ->
                                change.consume()
                                dragBy(
                                    amount = amount.y,
                                    rowPx = rowPx,
                                    dragOffset = dragOffset,
                                    badges = badges,
                                    id = binding.id,
                                )
                            },
                        )
                    }
                    .semantics {
                        // This list is rebuilt on each composition, so the first row offers no
                        // Move up and the last row offers no Move down.
                        customActions = buildList {
                            if (index > 0) {
                                add(
                                    CustomAccessibilityAction(t("Move up")) {
                                        // For example, index 2 in a list of five moves to index 1.
                                        // Returning true reports that the action was handled.
                                        badges.value = BadgeOrder.move(
                                            badges.value,
                                            index,
                                            index - 1,
                                        )
                                        true
                                    },
                                )
                            }
                            // The end check compares against the current list's lastIndex, read
                            // when the semantics block runs.
                            if (index < badges.value.lastIndex) {
                                add(
                                    CustomAccessibilityAction(t("Move down")) {
                                        badges.value = BadgeOrder.move(
                                            badges.value,
                                            index,
                                            index + 1,
                                        )
                                        true
                                    },
                                )
                            }
                        }
                    }
                // Unlike the row, the handle starts a drag immediately without a long press, and
                // it feeds the same dragBy path.
                val dragHandleModifier = Modifier
                    .pointerInput(binding.id) {
                        detectVerticalDragGestures(
                            onDragStart = {
                                dragging.value = binding.id
                                dragOffset.value = 0f
                            },
                            onDragEnd = {
                                dragging.value = null
                                dragOffset.value = 0f
                            },
                            onDragCancel = {
                                dragging.value = null
                                dragOffset.value = 0f
                            },
                            onVerticalDrag = { change, dragAmount ->
                                change.consume()
                                dragBy(
                                    amount = dragAmount,
                                    rowPx = rowPx,
                                    dragOffset = dragOffset,
                                    badges = badges,
                                    id = binding.id,
                                )
                            },
                        )
                    }
                // The last argument toggles this badge's hidden flag.
                BadgeRow(
                    model,
                    binding,
                    isDragging,
                    rowModifier,
                    dragHandleModifier,
                    {
                        // The new flag is the opposite of the value captured in this composition's
                        // binding.
                        badges.value = BadgeOrder.setHidden(
                            badges.value,
                            binding.id,
                            !binding.hidden,
                        )
                    },
                )
                // Dividers go only between rows, never after the last one.
                if (index < badges.value.lastIndex) {
                    RowDivider()
                }
            }
        }
    }
}

// Moves the dragged badge one slot once it is dragged past half a row, keeping it under the finger.
private fun dragBy(amount: Float, rowPx: Float, dragOffset: MutableFloatState, badges: MutableState<List<ManagedBadge>>, id: String) {
    // The raw drag is accumulated first; it is the value checked against the half-row thresholds
    // below.
    dragOffset.floatValue += amount
    // The index is looked up by id on each call because earlier swaps move the badge. If the id is
    // not found, the drag only accumulates offset.
    val i = badges.value.indexOfFirst { it.id == id }
    if (i < 0) return
    // For example, with rowPx 100 an offset of 60 exceeds 50, so the badge moves down one slot and
    // the offset becomes -40, keeping it under the finger. At the last slot no swap happens and
    // the offset keeps growing.
    if (dragOffset.floatValue > rowPx / 2 && i < badges.value.lastIndex) {
        badges.value = BadgeOrder.move(badges.value, i, i + 1); dragOffset.floatValue -= rowPx
    } else if (dragOffset.floatValue < -rowPx / 2 && i > 0) {
        // This mirrors the downward case: with rowPx 100, an offset of -60 moves the badge up one
        // slot and leaves the offset at 40.
        badges.value = BadgeOrder.move(badges.value, i, i - 1); dragOffset.floatValue += rowPx
    }
}
