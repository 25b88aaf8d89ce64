/*
 * Draws the body of the connections settings page. It shows an intro line, then a horizontal row
 * of tappable service tiles, one for each type in `available`. After an optional loading
 * indicator, it adds one group per connection in `list`. The caller owns all the state passed in;
 * this code reads it and only writes `tick`, after a successful revoke. `start(type)` is the
 * single entry point both for linking a new service from a tile and for reconnecting a revoked
 * one.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.int
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun ColumnScope.ConnectionsSettingsPageBody(
    p: Palette,
    start: (String) -> Unit,
    list: SnapshotStateList<JsonObject>,
    available: MutableState<List<String>>,
    busyType: MutableState<String?>,
    loading: MutableState<Boolean>,
    vm: AppViewModel,
    scope: CoroutineScope,
    tick: MutableState<Int>,
) {
    Text(
            t("Connect your accounts to show them on your profile. Spotify shows what you're listening to."),
            color = p.muted, fontSize = 14.sp,
            modifier = Modifier.padding(vertical = 8.dp),
        )

        // Service logos
        if (available.value.isNotEmpty()) {
            // The label and tile row appear only when `available` is non-empty, so an empty list
            // hides the whole section.
            SectionLabel(t("Add Connection"))
            androidx.compose.foundation.lazy.LazyRow(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                items(available.value) { type ->
                    Column(
                        Modifier
                            .width(92.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(p.card)
                            .clickable { start(type) }
                            .padding(vertical = 14.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            ConnectionLogo(type, 40.dp)
                            // The spinner overlays the logo only on the tile whose type equals
                            // `busyType`; a null `busyType` shows no spinner.
                            if (busyType.value == type) {
                                CircularProgressIndicator(Modifier.size(22.dp), Color.White, strokeWidth = 2.dp)
                            }
                        }
                        Spacer(Modifier.height(6.dp))
                        Text(
                            ConnectionIcons.name(type), color = p.text, fontSize = 13.sp,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }

        if (loading.value) { Loading() }

        // Entries lacking a `type` or `id` string are skipped without drawing anything.
        list.forEach { c ->
            val type = c.str("type") ?: return@forEach
            val id = c.str("id") ?: return@forEach
            // State is remembered per `id`, so a switch keeps its local value across
            // recompositions even if `c` later carries a different visibility. A visibility of
            // exactly 1 means on; any other or missing value means off.
            val showInProfile = remember(id) { mutableStateOf(c.int("visibility") == 1) }
            // When `show_activity` is absent, the toggle starts on.
            val showActivity = remember(id) { mutableStateOf(c.bool("show_activity") ?: true) }
            // Only an explicit true counts as revoked; a missing value is treated as active.
            val revoked = c.bool("revoked") == true

            Group(
                title = ConnectionIcons.name(type),
            ) {
                // The switch flips its local state first, then asks the view model to persist it.
                // The completion lambda does nothing, so the switch keeps its new position
                // regardless of the outcome.
                SwitchRow(t("Show in profile"), showInProfile.value, { showInProfile.value = it; vm.updateConnectionVisibility(id, it) { Unit } })

                // The activity toggle is offered only for connections of type "spotify".
                if (type == "spotify") {
                    Divider()
                    SwitchRow(t("Show activity"), showActivity.value, { showActivity.value = it; vm.updateConnectionShowActivity(id, it) { Unit } })
                }

                Divider(color = Color(0xFFFCA5A5))
                Row(
                    Modifier.clickable {
                        // A revoked connection reruns the linking flow for its type. Otherwise the
                        // connection is revoked, and incrementing `tick` in the completion is this
                        // page's only signal back to the caller.
                        if (revoked) start(type)
                        else vm.revoke(id) { tick.value++ }
                    }.padding(horizontal = 16.dp, vertical = 14.dp).fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The label tracks the same `revoked` flag as the click handler, so text and
                    // action always match.
                    Text(if (revoked) t("Reconnect") else t("Unlink Connection"),
                        color = Color(0xFFDC2626), fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
                }
            }
        }

}
