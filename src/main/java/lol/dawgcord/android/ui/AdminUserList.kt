/*
 * Draws one tappable settings row for each user object in an admin response and skips any user
 * without an id. Tapping a row pushes the admin "user" route for that id onto the view model's
 * navigator.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

/** Lists the users in [response]; each row opens that user's admin page. */
class AdminUserList(
  private val response: JsonObject,
  private val vm: AppViewModel,
) {
  @Composable
  operator fun ColumnScope.invoke() {
    // A missing users array, or one that is not an array, gives an empty list, so nothing is
    // drawn.
    val rows = arr(response, "users")?.objects() ?: emptyList()
    val model = vm
    rows.forEach { u ->
      val id = str(u, "id") ?: return@forEach
      val name = str(u, "global_name") ?: str(u, "username") ?: id
      // Only the parts that are present are joined with " · ". For example, a disabled user with a
      // username and an email gets three parts, and a user with none of them gets an empty
      // subtitle.
      val sub = listOfNotNull(
        str(u, "username"),
        str(u, "email"),
        if (bool(u, "disabled") == true) t("Disabled") else null,
      ).joinToString(" · ")
      SettingsRow(
        label = name,
        subtitle = sub,
        leading = {
          val url = str(u, "avatar")?.let { model.endpoints.cdn + "/avatars/" + id + "/" + it + ".png?size=64" }
          Avatar(url, str(u, "username") ?: "?", 36.dp)
        },
        onClick = { model.nav.push(Route.Admin("user", id)) },
      )
    }
  }
}
