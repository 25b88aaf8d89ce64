package lol.dawgcord.android.ui

import android.net.Uri
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t

/** Set or remove a guild image [field]. Null removes it. */
fun AppViewModel.setGuildImage(guildId: String, field: String, uri: Uri?) {
    act(t("Changes saved")) {
        rest.updateGuild(guildId, buildJsonObject {
            // Removal sends an explicit JSON null under the key rather than leaving the key out.
            if (uri == null) put(field, JsonNull)
            else put(field, dataUri(uri))
        })
    }
}

/** Email a confirmation code used to transfer ownership. */
fun AppViewModel.requestTransferCode(guildId: String) {
    act(t("We sent a code to your email.")) { rest.transferPincode(guildId) }
}

/**
 * Transfer ownership of [guildId] to [userId], sending the emailed [code] when it is not blank.
 * On success the new owner id is patched into the local guild, then [done] runs.
 */
fun AppViewModel.transferOwnership(
    guildId: String,
    userId: String,
    code: String?,
    done: () -> Unit,
) {
    act(t("Ownership transferred"), after = done) {
        rest.updateGuild(guildId, buildJsonObject {
            put("owner_id", userId)
            // A null or blank code leaves the key out entirely.
            code?.takeIf { it.isNotBlank() }?.let { put("code", it) }
        })
        // The local owner changes only after the request has returned without throwing.
        updateGuild(guildId) { it.copy(ownerId = userId) }
    }
}

/** Channel types 0 and 5 get a "lowercase-dashes" name; other types keep the trimmed name. */
fun AppViewModel.createChannel(
    guildId: String,
    name: String,
    type: Int,
    parentId: String?,
    isPrivate: Boolean,
    done: (Channel?) -> Unit,
) {
    viewModelScope.launch {
        try {
            // A channel is sent with a name and a type, plus the optional parent (not for type 4)
            // and, for a private channel, permission_overwrites.
            val g = guildById(guildId)
            val created = rest.createChannel(guildId, buildJsonObject {
                // For types 0 and 5, "  My New  Chan " becomes "my-new-chan": trimmed, lowercased,
                // and each whitespace run turned into one dash.
                put("name", if (type == 0 || type == 5) name.trim().lowercase().replace(Regex("\\s+"), "-")
                            else name.trim())
                put("type", type)
                if (parentId != null && type != 4) put("parent_id", parentId)
                // If the guild is not found locally, no overwrites are sent, even when isPrivate
                // is true.
                if (isPrivate && g != null) {
                    // A private channel: deny 1024 to the guild id entry (type 0) and allow
                    // 1049600 (1024 | 1<<20) for the current member (type 1).
                    putJsonArray("permission_overwrites") {
                        add(buildJsonObject {
                            put("id", g.id); put("type", 0)
                            put("allow", "0"); put("deny", "1024")
                        })
                        // With no current user, only the deny entry is sent.
                        me?.id?.let { meId ->
                            add(buildJsonObject {
                                put("id", meId); put("type", 1)
                                put("allow", "1049600"); put("deny", "0")
                            })
                        }
                    }
                }
            })
            if (created != null) {
                // Any existing entry with the same id is dropped first, so the list never holds it
                // twice; the created channel is appended at the end.
                updateGuild(guildId) { gd ->
                    gd.copy(channels = gd.channels.filterNot { it.id == created.id } + created)
                }
            }
            done(created)
        } catch (e: Exception) {
            // On failure the caller still gets a callback, with null.
            setToast(errorText(e)); done(null)
        }
    }
}

fun AppViewModel.editChannel(channelId: String, body: JsonObject, ok: String = t("Changes saved"), after: () -> Unit = {}) = act(ok, after) {
    // The updated channel may lack a guild id, so fall back to the existing channel's guild and
    // set it on the updated channel before replacing it in the guild's channel list.
    val updatedCh = rest.updateChannel(channelId, body) ?: return@act
    val gid = updatedCh.guildId ?: channelById(channelId)?.guildId ?: return@act
    updateGuild(gid) { g ->
        g.copy(channels = g.channels.map { if (it.id == updatedCh.id) updatedCh.copy(guildId = gid) else it })
    }
}
