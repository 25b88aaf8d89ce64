/*
 * Renders the Save button of a board-editing screen, writing the edited boards back to the server.
 * The click sets `saving`, then fetches the current widget list and keeps the entries this screen
 * does not manage. It appends one application widget per entry in `apps` and one widget per
 * non-empty board type in `state`. It sends the full list, reloads the profile, then leaves the
 * screen. `saving` and `loaded` are shared with the caller and gate the button.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.font.FontWeight
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import lol.dawgcord.android.data.User
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

/**
 * `ids` maps a board type to its existing widget id; `apps` pairs an application id with its
 * widget id, or null when it has none yet.
 */
internal class EditBoardSaveButton(
    private val vm: AppViewModel,
    private val ids: Map<String, String>,
    private val me: User,
    private val saving: MutableState<Boolean>,
    private val apps: SnapshotStateList<Pair<String, String?>>,
    private val state: SnapshotStateMap<String, List<Pair<String, String>>>,
    private val loaded: MutableState<Boolean>,
    private val p: Palette,
) {
  @Composable
  fun RowScope.Content() {
    TextButton(
        onClick = {
          saving.`value` = true
          vm.launch {
            try {
              // A failed fetch ends the save with an error, so the server list is left untouched in
              // that case.
              val current = vm.rest.widgets().arr("widgets") ?: JsonArray(emptyList())
              // Keep widgets this screen doesn't manage; board types and applications are rebuilt below.
              val kept = current.objects().filter {
                val dataType = it.obj("data")?.str("type").orEmpty()
                dataType !in boardTypes && dataType != "application"
              }
              val widgets = kotlinx.serialization.json.buildJsonArray {
                kept.forEach { add(it) }
                for ((applicationId, widgetId) in apps) {
                  addJsonObject {
                    // The id is written only when known, so a null `widgetId` yields an object
                    // holding only `data`.
                    if (widgetId != null) put("id", widgetId)
                    putJsonObject("data") {
                      put("type", "application")
                      put("application_id", applicationId)
                    }
                  }
                }
                for (type in boardTypes) {
                  val items = state[type] ?: emptyList()
                  // A board with no games gets no widget, so emptying a board drops its widget
                  // from the saved list.
                  if (items.isEmpty()) continue
                  addJsonObject {
                    val buttonId = ids[type]
                    // Reusing the stored id keeps the same widget rather than adding a second one.
                    if (buttonId != null) put("id", buttonId)
                    putJsonObject("data") {
                      put("type", type)
                      putJsonArray("games") {
                        items.forEach { (gid, c) ->
                          addJsonObject {
                            put("game_id", gid)
                            // Blank comments are omitted, and `tags` is always sent as an empty
                            // array.
                            if (c.isNotBlank()) put("comment", c)
                            putJsonArray("tags") {}
                          }
                        }
                      }
                    }
                  }
                }
              }
              vm.rest.saveWidgets(widgets)
              // The profile is reloaded before popping so the previous screen shows the saved
              // board.
              vm.loadProfile(me.id, null)
              vm.toast = t("Board saved")
              vm.nav.pop()
            } catch (e: Exception) {
              vm.toast = t("Couldn't save: %s", errorText(e))
            } finally {
              // Runs on success and on failure, so the button is re-enabled either way.
              saving.`value` = false
            }
          }
        },
        enabled = loaded.`value` && !saving.`value`,
    ) {
      Text(t("Save"), color = p.brandText, fontWeight = FontWeight.SemiBold)
    }
  }
}
