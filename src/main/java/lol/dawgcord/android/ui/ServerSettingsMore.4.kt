/*
 * Wraps reads and writes of Compose mutable state in small helpers, and renders a guild's
 * integrations settings page. The page checks webhook and guild-management permissions and fetches
 * webhooks and integrations only where permitted. Results go into remembered observable lists, and
 * the permission flags, lists and a navigation callback go to a shared group renderer.
 */
package lol.dawgcord.android.ui

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

// State accessors used by the stickers page.

private fun stickersIntState(state: MutableState<Int>): Int {
	return state.value
}

private fun setStickersIntState(
	state: MutableState<Int>,
	i: Int,
): Unit = run {
	state.value = i
}

internal fun stickersFlagState(state: MutableState<Boolean>): Boolean {
	return state.value
}

private fun setStickersFlagState(
	state: MutableState<Boolean>,
	z: Boolean,
): Unit = run {
	state.value = z
}

private fun stickersUriState(state: MutableState<Uri?>): Uri? {
	return state.value
}

private fun stickersJsonState(state: MutableState<JsonObject?>): JsonObject? {
	return state.value
}

internal fun stickersFirstText(state: MutableState<String>): String {
	return state.value
}

internal fun stickersSecondText(state: MutableState<String>): String {
	return state.value
}

internal fun stickersThirdText(state: MutableState<String>): String {
	return state.value
}

// ---------- Integrations ----------

@Composable
fun IntegrationsPage(model: AppViewModel, guild: Guild) {
	// These lists are remembered without a key, so when the guild changes they keep the previous
	// guild's entries until a fetch succeeds. Without permission they stay empty.
	val hooks = remember { mutableStateListOf<JsonObject>() }
	val apps = remember { mutableStateListOf<JsonObject>() }

	// 536870912 = Manage Webhooks, 32 = Manage Guild permission bits.
	val canHook = model.canGuild(guild.id, Perm.MANAGE_WEBHOOKS)
	val canApps = model.canGuild(guild.id, Perm.MANAGE_GUILD)

	// Reload when the guild changes; failed requests leave the lists as they are.
	LaunchedEffect(guild.id) {
		if (canHook) runCatching { model.rest.guildWebhooks(guild.id) }.onSuccess { hooks.clear(); hooks.addAll(it) }
		// Clearing and then adding inside onSuccess swaps the whole list at once, and the
		// observable list triggers recomposition.
		if (canApps) runCatching { model.rest.getList("/guilds/" + guild.id + "/integrations") }.onSuccess { apps.clear(); apps.addAll(it) }
	}

	// This is keyed on model and guild, so the callback is rebuilt only when they change. It
	// pushes a ServerSettings route for the named page.
	val go: (String) -> Unit = remember(model, guild) {
		{ page -> model.nav.push(Route.ServerSettings(guild.id, page)) }
	}

	val s = t("Integrations")
	val onBack: () -> Unit = remember(model) { { model.nav.pop() } }
	Page(title = s, onBack = onBack) {
		Group {
			// IntegrationsGroupContent returns a function, which is invoked here with the Group
			// scope as receiver.
			IntegrationsGroupContent(canHook, hooks, go, canApps, apps)(this)
		}
	}
}
