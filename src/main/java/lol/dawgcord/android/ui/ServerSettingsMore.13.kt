/*
 * Maps community language codes to display names and provides one-line setters that write into
 * Compose MutableState holders for the server settings pages. languageName(null) looks up "en-US"
 * and, if that entry is missing, returns "English"; an unlisted code such as "xx" is returned as
 * "xx". Each setter only assigns, so composables reading that state recompose with the new value.
 */
package lol.dawgcord.android.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonObject

// Display name for a community language code; a null code means "en-US", unknown codes are shown as-is.
internal fun languageName(code: String?): String = COMMUNITY_LANGUAGES.firstOrNull { it.first == (code ?: "en-US") }?.second ?: (code ?: "English")

// Setters for the remembered state of the server settings pages.
private fun setStickersUri(u: MutableState<Uri?>, v: Uri?) { u.value = v }
/**
 * The state type allows null but the parameter does not, so these setters can store values but
 * cannot reset a state to null.
 */
internal fun setStickersJson(u: MutableState<JsonObject?>, v: JsonObject) { u.value = v }
internal fun setStickersText1(u: MutableState<String?>, v: String) { u.value = v }
internal fun setStickersText2(u: MutableState<String?>, v: String) { u.value = v }
internal fun setStickersText3(u: MutableState<String?>, v: String) { u.value = v }
/**
 * Replaces the whole JSON object in one write rather than merging fields into the previous value.
 */
internal fun setWebhooksJson(u: MutableState<JsonObject?>, v: JsonObject) { u.value = v }
internal fun setWebhooksText1(u: MutableState<String?>, v: String) { u.value = v }
internal fun setWebhooksText2(u: MutableState<String?>, v: String) { u.value = v }
private fun setTemplateJson(u: MutableState<JsonObject?>, v: JsonObject) { u.value = v }
private fun setTemplateText1(u: MutableState<String?>, v: String) { u.value = v }
private fun setTemplateText2(u: MutableState<String?>, v: String) { u.value = v }

/**
 * Same assign-only pattern as the setters above, with no validation or side effects.
 */
private fun setSecurityText1(u: MutableState<String?>, v: String) { u.value = v }
private fun setSecurityText2(u: MutableState<String?>, v: String) { u.value = v }
internal fun setAutoModJson(u: MutableState<JsonObject?>, v: JsonObject) { u.value = v }
internal fun setAutoModText1(u: MutableState<String?>, v: String) { u.value = v }
internal fun setAutoModText2(u: MutableState<String?>, v: String) { u.value = v }
internal fun setCommunityText(u: MutableState<String?>, v: String) { u.value = v }
