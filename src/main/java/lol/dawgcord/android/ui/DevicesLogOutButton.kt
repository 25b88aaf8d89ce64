/*
 * Draws a small secondary Log Out button for one session; pressing it asks the view model to end
 * that session by its "id_hash".
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t

/** Secondary "Log Out" button for one session row. */
@Composable
internal fun LogOutButton(session: JsonObject, vm: AppViewModel, tick: androidx.compose.runtime.MutableState<Int>) {
    fun logOut(s: JsonObject, model: AppViewModel, counter: androidx.compose.runtime.MutableState<Int>) {
        // If str gives null for "id_hash", nothing is sent; otherwise the completion callback
        // bumps tick by one, say from 3 to 4.
        str(s, "id_hash")?.let { hash -> model.logoutSession(hash) { counter.value = counter.value + 1 } }
    }
    DButton(t("Log Out"), { logOut(session, vm, tick) }, kind = ButtonKind.SECONDARY, small = true)
}
