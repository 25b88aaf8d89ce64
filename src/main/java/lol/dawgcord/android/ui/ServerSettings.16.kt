/*
 * Holds a compact formatter for audit-log JSON values, the transfer-ownership page, and one-line
 * accessors that read or assign Compose state holders. TransferPage remembers four states and
 * hands them to TransferPageContent inside a Page. It also shows MemberPickerSheet while
 * showPicker is true. A pick either sets target or, for a bot, only raises a toast, and the sheet
 * closes in both cases.
 */
package lol.dawgcord.android.ui

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import kotlin.collections.setOfNotNull
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/**
 * Each getter returns the holder's current value, so a call during composition registers a read of
 * that state like a direct `.value` access.
 */
internal fun auditJsonValue(state: MutableState<JsonObject>): JsonObject = state.value

internal fun auditStringValue(state: MutableState<String>): String = state.value

internal fun auditIntValue(state: MutableState<Int?>): Int? = state.value

private fun auditFilterValue(state: MutableState<String>): String = state.value

internal fun auditSearchValue(state: MutableState<String>): String = state.value

// Audit values are heterogeneous strings/objects — render JSON-ish scalars compactly.
internal fun auditValue(v: JsonElement): String? = when (v) {
    is JsonNull -> null
    is JsonPrimitive -> v.content.take(80)
    is JsonArray -> v.mapNotNull { (it as? JsonObject)?.str("name") ?: (it as? JsonPrimitive)?.content }
        .joinToString(", ").take(80)
    else -> v.toString().take(80)
}
// ─── Transfer ownership ──────────────────────────────────────────────────

@Composable
internal fun TransferPage(model: AppViewModel, guild: Guild) {
    // These states are remembered per composition, so the chosen target, code and flags
    // reset whenever this page leaves the composition.
    val p = DC.p
    // Null means no new owner has been chosen yet; only the picker's onPick sets it.
    val target = remember { mutableStateOf<String?>(null) }
    val code = remember { mutableStateOf("") }
    val showPicker = remember { mutableStateOf(false) }
    // Starts false on every fresh composition of the page.
    val acknowledged = remember { mutableStateOf(false) }
    // The back action pops model.nav.
    Page(t("Transfer Ownership"), { model.nav.pop() }) {
        // The same holder objects are passed in, so writes made by the content, such as setting
        // showPicker, drive the picker sheet below; the returned value is invoked inside the Page
        // body.
        TransferPageContent(p, model, guild, target, showPicker, code, acknowledged).run { invoke() }
    }
    // The sheet stays composed only while the flag is true; both dismiss and pick clear it.
    if (showPicker.value) {
        // setOfNotNull yields an empty set when model.me is null, so no member is excluded then.
        MemberPickerSheet(
            vm = model, g = guild,
            exclude = setOfNotNull(model.me?.id),
            title = t("Choose a member"),
            onDismiss = { showPicker.value = false },
            onPick = { uid ->
                // A bot can't be picked as the new owner.
                val m = model.member(guild.id, uid); if (m?.user?.bot == true) {
                    // A bot pick leaves target at its previous value; if model.member returns null
                    // the bot check is false and the uid is accepted.
                    model.toast = t(
                        "Cannot transfer ownership to a bot."
                    )
                } else target.value = uid
                showPicker.value = false
            },
        )
    }
}

/**
 * These getters and setters give access to the transfer page's query, target and confirm flag.
 */
internal fun transferQueryValue(state: MutableState<String>): String = state.value

internal fun transferTargetValue(state: MutableState<String?>): String? = state.value

internal fun transferConfirmValue(state: MutableState<Boolean>): Boolean = state.value
internal fun setTransferConfirmValue(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * The overview setters assign the given text unchanged, with no trimming or validation.
 */
internal fun setOverviewName(state: MutableState<String>, value: String) { state.value = value }

internal fun setOverviewDescription(state: MutableState<String>, value: String) { state.value = value }

internal fun setOverviewIcon(state: MutableState<String>, value: String) { state.value = value }

internal fun setOverviewBanner(state: MutableState<String>, value: String) { state.value = value }

internal fun setOverviewTag(state: MutableState<String>, value: String) { state.value = value }

private fun setRoleCreateName(state: MutableState<String>, value: String) { state.value = value }

private fun setRoleEditorName(state: MutableState<String>, value: String) { state.value = value }

/**
 * Writes through longValue, the primitive accessor of MutableLongState, instead of a boxed value.
 */
private fun setRoleEditorColor(state: MutableLongState, value: Long) { state.longValue = value }

private fun setPermissionFilter(state: MutableState<String>, value: String) { state.value = value }

private fun setMemberPickerQuery(state: MutableState<String>, value: String) { state.value = value }

internal fun setMembersQuery(state: MutableState<String>, value: String) { state.value = value }

private fun setBansQuery(state: MutableState<String>, value: String) { state.value = value }

/**
 * Passing null clears the chosen image.
 */
private fun setEmojiUri(state: MutableState<Uri?>, value: Uri?) { state.value = value }

private fun setEmojiName(state: MutableState<String>, value: String) { state.value = value }

internal fun setTagName(state: MutableState<String>, value: String) { state.value = value }

/**
 * Null is a valid value here, stored as is.
 */
internal fun setTagColor(state: MutableState<Int?>, value: Int?) { state.value = value }

private fun setAuditJson(state: MutableState<JsonObject>, value: JsonObject) { state.value = value }

internal fun setAuditQuery(state: MutableState<String>, value: String) { state.value = value }

/**
 * Null is accepted, as with the tag colour.
 */
internal fun setAuditPage(state: MutableState<Int?>, value: Int?) { state.value = value }

internal fun setAuditAction(state: MutableState<String>, value: String) { state.value = value }

internal fun setAuditActor(state: MutableState<String>, value: String) { state.value = value }

/**
 * Pairs with transferQueryValue above, writing the same kind of holder it reads.
 */
internal fun setTransferQueryValue(state: MutableState<String>, value: String) { state.value = value }
