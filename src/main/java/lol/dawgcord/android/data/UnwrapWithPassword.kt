/*
 * Opens a wrapped secret with a key derived from the password, kdf settings and salt; any failure
 * gives null instead of throwing.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

internal fun unwrapWithPassword(
    kdf: JsonObject,
    salt: String,
    password: String,
    wrapped: String,
    identity: E2ee,
): ByteArray? = runCatching {
    E2eeCrypto.openBox(
        E2eeCrypto.deriveBackupKey(kdf, salt, password),
        wrapped,
        E2eeCrypto.secretAad(identity.userId),
    )
}.getOrNull()
