/*
 * Parses the server's badge list into ManagedBadge values and shows a screen where the user
 * reorders badges by dragging a handle and hides or shows the hideable ones. The screen keeps two
 * lists: a working list that every edit replaces, and the last loaded or saved list. The two
 * differ exactly when there are unsaved edits, which swaps the top button from Done to Save.
 * Saving sends the working list through BadgeOrder.payload, and on success makes it the new saved
 * list and reloads the session. BadgeRow draws one fixed-height row, and BadgeIcon loads a badge
 * image with a fallback icon.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonArray
import lol.dawgcord.android.data.BadgeOrder
import lol.dawgcord.android.data.ManagedBadge
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import kotlin.math.roundToInt

/**
 * Used both as each row's height and, converted to pixels, as the drag distance per slot, so
 * changing it keeps the swap point at half a row.
 */
private val ROW_HEIGHT = 64.dp

/**
 * Entries without an "id" string are dropped, and a missing "badges" array gives an empty list.
 * Missing "hidden" and "pinned_first" count as false, but a missing "hideable" counts as true, so
 * a badge can be hidden unless the server says otherwise.
 */
fun managedBadges(response: JsonObject): List<ManagedBadge> {
    return arr(response, "badges")?.let { objects(it) }.orEmpty().mapNotNull { b ->
        val id = str(b, "id") ?: return@mapNotNull null
        ManagedBadge(
            id = id,
            description = str(b, "description") ?: "",
            icon = str(b, "icon"),
            hidden = bool(b, "hidden") == true,
            hideable = bool(b, "hideable") ?: true,
            pinnedFirst = bool(b, "pinned_first") == true,
        )
    }
}

@Composable
fun ManageBadgesScreen(vm: AppViewModel) {
    val p = DC.p
    // badges is the working copy that drags and toggles replace, and saved is the reference it is
    // compared with to detect unsaved edits.
    var badges by remember { mutableStateOf<List<ManagedBadge>>(emptyList()) }
    var saved by remember { mutableStateOf<List<ManagedBadge>>(emptyList()) }
    var loaded by remember { mutableStateOf(false) }
    var failed by remember { mutableStateOf<String?>(null) }
    var saving by remember { mutableStateOf(false) }
    // Holds the id of the badge whose handle is being dragged, or null. dragOffset is that row's
    // pixel offset from its current slot and is reset when a drag starts and stops.
    var dragging by remember { mutableStateOf<String?>(null) }
    var dragOffset by remember { mutableFloatStateOf(0f) }
    val rowPx = with(LocalDensity.current) { ROW_HEIGHT.toPx() }

    // Runs once when the screen enters composition. On success both lists get the same parsed
    // value, so nothing starts dirty, and loaded is set on either outcome so the spinner always
    // ends.
    LaunchedEffect(Unit) {
        runCatching { vm.rest.myBadges() }
            .onSuccess { badges = managedBadges(it); saved = badges; loaded = true }
            .onFailure { failed = errorText(it); loaded = true }
    }

    // ManagedBadge equality makes this a structural comparison. Moving a badge back to its old
    // slot and re-toggling a flag makes the screen clean again.
    val dirty = badges != saved

    // Moves the dragged badge one slot once it has been dragged past half a row.
    fun dragBy(id: String, delta: Float) {
        dragOffset += delta
        // The index is looked up by id on every delta because each swap changes the dragged
        // badge's position.
        val i = badges.indexOfFirst { it.id == id }
        if (i >= 0) {
            // Example with rowPx = 160: dragging down 90 px exceeds 80, so the badge moves to i +
            // 1 and the offset becomes -70. The row stays under the finger, now measured from its
            // new slot. At most one slot is moved per delta. At the last or first index no swap
            // happens, and the offset keeps growing so the row follows the finger past the end.
            if (dragOffset > rowPx / 2 && i < badges.lastIndex) {
                badges = BadgeOrder.move(badges, i, i + 1)
                dragOffset -= rowPx
            } else if (dragOffset < -rowPx / 2 && i > 0) {
                badges = BadgeOrder.move(badges, i, i - 1)
                dragOffset += rowPx
            }
        }
    }

    Page(
        title = t("Manage Badges"), onBack = { vm.nav.pop() },
        topContent = {
            val scope = rememberCoroutineScope()
            when {
                saving -> Loading(Modifier.padding(vertical = 8.dp))
                // Shown only when there are edits and no save is running.
                dirty -> PrimaryButton(t("Save changes"), {
                    scope.launch {
                        saving = true
                        // The list is captured when the button is tapped. Edits made while the
                        // request runs stay in badges, and because saved becomes sent, they still
                        // count as unsaved afterwards.
                        val sent = badges
                        // The order and each badge's hidden flag are sent.
                        runCatching { vm.rest.saveBadges(buildJsonObject { putJsonArray("badges") { BadgeOrder.payload(sent).forEach { (id, h) -> addJsonObject { put("id", id); put("hidden", h) } } } }) }
                            .onSuccess {
                                saved = sent
                                vm.toastOk(t("Badges saved"))
                                vm.reloadSession()
                            }
                            .onFailure { vm.toastErr(it) }
                        // Cleared after both outcomes. On failure saved is unchanged, so the Save
                        // button comes back.
                        saving = false
                    }
                })
                else -> SecondaryButton(t("Done")) { vm.nav.pop() }
            }
        },
    ) {
        // Checked in order: still loading, load error, no badges, then the editor.
        when {
            !loaded -> Loading(Modifier.padding(top = 32.dp))
            failed != null -> Text(failed ?: "", color = p.danger, fontSize = 14.sp,
                modifier = Modifier.padding(top = 24.dp))
            badges.isEmpty() -> Text(
                t("You don't have any badges you can arrange yet."),
                color = p.muted, fontSize = 14.sp, modifier = Modifier.padding(top = 24.dp))
            else -> {
                Group(title = t("Preview"), subtitle = t("This is how your badges show on your profile. Some badges always show.")) {
                    // A badge is left out only when it is both hidden and hideable, the same rule
                    // BadgeRow uses for its visible flag.
                    val shown = badges.filterNot { it.hidden && it.hideable }
                    Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        shown.forEach { badge ->
                            BadgeIcon(vm, badge, 22)
                            Spacer(Modifier.width(4.dp))
                        }
                    }
                }
                Group(title = t("Your Badges"),
                    subtitle = t("Drag a badge by its handle to move it. Tap the eye to show or hide it on your profile.")) {
                    Column {
                        badges.forEach { badge ->
                            key(badge.id) {
                                val id = badge.id
                                val myDrag = dragging == id
                                BadgeRow(
                                    vm = vm, badge = badge, dragging = myDrag,
                                    modifier = Modifier
                                        .offset { IntOffset(0, if (myDrag) dragOffset.roundToInt() else 0) }
                                        .zIndex(if (myDrag) 1f else 0f)
                                        .background(if (myDrag) p.modSubtle else Color.Transparent, RoundedCornerShape(8.dp)),
                                    handleModifier = Modifier.draggable(
                                        orientation = Orientation.Vertical,
                                        state = rememberDraggableState { delta -> dragBy(id, delta) },
                                        onDragStarted = { dragging = id; dragOffset = 0f },
                                        onDragStopped = { dragging = null; dragOffset = 0f },
                                    ),
                                    onToggle = {
                                        badges = badges.map {
                                            // Replaces the list instead of mutating it, so the
                                            // state change recomposes the screen and the dirty
                                            // check sees it.
                                            if (it.id == id) it.copy(hidden = !it.hidden) else it
                                        }
                                    },
                                )
                            }
                        }
                    }
                }
                if (saving) Loading(Modifier.padding(top = 12.dp))
            }
        }
    }
}

@Composable
private fun BadgeIcon(vm: AppViewModel, badge: ManagedBadge, size: Int) {
    // Relative icon names are resolved against the badge icon endpoint.
    val url = badge.icon?.let { if (it.startsWith("http")) it else vm.endpoints.badgeIcon(it) }
    // Keyed on the URL, so a new URL gets a fresh attempt. A badge with no icon starts directly on
    // the fallback.
    var failed by remember(url) { mutableStateOf(url == null) }
    if (failed) {
        // Used both when the icon is missing and after an image load error.
        Icon(Icons.Filled.WorkspacePremium, badge.description, Modifier.size(size.dp), tint = DC.p.iconMuted)
    } else {
        AsyncImage(
            model = url, contentDescription = badge.description, modifier = Modifier.size(size.dp),
            onError = { failed = true },
        )
    }
}

@Composable
internal fun BadgeRow(
    vm: AppViewModel,
    badge: ManagedBadge,
    dragging: Boolean,
    modifier: Modifier,
    handleModifier: Modifier,
    onToggle: () -> Unit,
) {
    val p = DC.p
    // A badge that cannot be hidden counts as visible even if its hidden flag is set.
    val visible = !badge.hidden || !badge.hideable
    Row(
        modifier.fillMaxWidth().height(ROW_HEIGHT).padding(horizontal = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(handleModifier.size(40.dp), contentAlignment = Alignment.Center) {
            Icon(Icons.Filled.DragHandle, t("Drag to reorder"), tint = if (dragging) p.header else p.iconMuted)
        }
        Box(
            Modifier.size(32.dp).clip(RoundedCornerShape(8.dp)).background(p.modSubtle),
            contentAlignment = Alignment.Center,
        ) {
            // Hidden badges keep their icon but are drawn at 35% opacity.
            Box(Modifier.graphicsLayer { alpha = if (visible) 1f else 0.35f }) {
                BadgeIcon(vm, badge, 24)
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                badge.description, color = if (visible) p.header else p.muted, fontSize = 15.sp,
                fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
            // "Always shown" takes precedence, so a non-hideable badge never shows the hidden
            // note.
            val note = when {
                !badge.hideable -> t("Always shown")
                !visible -> t("Hidden from your profile")
                else -> null
            }
            if (note != null) {
                Text(note, color = p.muted, fontSize = 12.sp)
            }
        }
        // The eye toggle is offered only for hideable badges. Otherwise a lock fills a box of the
        // same 44 dp size, so the description column has the same width in every row.
        if (badge.hideable) {
            Box(
                Modifier.size(44.dp).clip(RoundedCornerShape(22.dp)).clickable(onClick = onToggle),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    if (visible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                    if (visible) t("Hide badge") else t("Show badge"),
                    tint = if (visible) p.icon else p.iconMuted,
                )
            }
        } else {
            Box(Modifier.size(44.dp), contentAlignment = Alignment.Center) {
                Icon(Icons.Filled.Lock, t("Always shown"), Modifier.size(18.dp), tint = p.iconMuted)
            }
        }
    }
}
