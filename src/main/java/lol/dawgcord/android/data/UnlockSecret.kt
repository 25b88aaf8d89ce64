/*
 * Derives a key from the code using the record's kdf and salt, then opens the record's wrapped
 * secret with a value built from the user's id.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

internal fun unlockSecret(record: JsonObject, code: String, identity: E2ee): ByteArray? {
    // A missing field or a failed open ends as null rather than an exception.
    return runCatching {
        val key = E2eeCrypto.deriveBackupKey(
            record.obj("kdf")!!,
            record.str("salt")!!,
            code,
        )
        E2eeCrypto.openBox(key, record.str("wrapped_secret")!!, E2eeCrypto.secretAad(identity.userId))
    }.getOrNull()
}
