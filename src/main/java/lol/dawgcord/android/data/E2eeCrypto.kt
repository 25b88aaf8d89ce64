/*
 * Provides the cryptographic operations and canonical text formats for end-to-end encrypted
 * messaging: signing keys, key agreement, HPKE key wrapping, password- and recovery-code-protected
 * backups, signed envelope payloads and chunked file encryption. Most higher-level operations rest
 * on sealBox/openBox (a random 12-byte IV plus AES-GCM) or on hpkeSeal/hpkeOpen. Keys and
 * ciphertexts cross the API as unpadded base64url text through b64u and fromB64u. Each seal has a
 * matching open that needs the same AAD or info string, and the newline-joined builders near the
 * end produce those strings. The only shared state is one SecureRandom.
 */
package lol.dawgcord.android.data

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.bouncycastle.crypto.agreement.X25519Agreement
import org.bouncycastle.crypto.generators.Argon2BytesGenerator
import org.bouncycastle.crypto.params.Argon2Parameters
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters
import org.bouncycastle.crypto.params.X25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer

/**
 * End-to-end encryption primitives on BouncyCastle (Ed25519/X25519/Argon2id)
 * and JCA (AES-GCM/HMAC-SHA256/SHA-256).
 *
 * Wire encodings: base64url no padding everywhere.
 */
object E2eeCrypto {

    // ---- base64url ----
    fun b64u(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    /**
     * Accepts only the URL-safe alphabet with no '=' padding, so standard base64 containing '+',
     * '/' or padding is rejected before decoding. Non-ASCII letters pass isLetterOrDigit, but the
     * decoder then throws IllegalArgumentException. An empty string decodes to an empty array.
     */
    fun fromB64u(text: String): ByteArray {
        // strict alphabet check
        require(text.all { it.isLetterOrDigit() || it == '-' || it == '_' }) { "invalid base64url" }
        return Base64.getUrlDecoder().decode(text)
    }

    fun utf8(text: String): ByteArray = text.toByteArray(Charsets.UTF_8)

    /**
     * One SecureRandom instance serves randomBytes and both the Ed25519 and X25519 key generators.
     */
    val random = SecureRandom()
    fun randomBytes(n: Int): ByteArray = ByteArray(n).apply { random.nextBytes(this) }
    fun sha256(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(data)

    private fun hmac(key: ByteArray, data: ByteArray): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        // SecretKeySpec refuses an empty key, and RFC 5869 treats an absent salt as HashLen zero
        // bytes. An empty key is therefore replaced by 32 zeros, and the HPKE labeledExtract calls
        // that pass empty salts depend on this.
        mac.init(SecretKeySpec(if (key.isEmpty()) ByteArray(32) else key, "HmacSHA256"))
        return mac.doFinal(data)
    }

    // ---- RFC 5869 HKDF-SHA256 ----
    fun hkdfExtract(salt: ByteArray, ikm: ByteArray): ByteArray = hmac(salt, ikm)

    /**
     * Builds T(n) = HMAC(prk, T(n-1) || info || n) with n starting at 1, concatenating 32-byte
     * blocks until length is filled and truncating the last one. A length of 32 takes one round,
     * and a length of 12 keeps the first 12 bytes of that round.
     */
    fun hkdfExpand(prk: ByteArray, info: ByteArray, length: Int): ByteArray {
        val out = ByteArray(length)
        var t = ByteArray(0)
        var filled = 0
        var counter = 1
        while (filled < length) {
            t = hmac(prk, t + info + byteArrayOf(counter.toByte()))
            val take = minOf(t.size, length - filled)
            System.arraycopy(t, 0, out, filled, take)
            filled += take
            counter++
        }
        return out
    }

    /** Extract + expand to 32 bytes with the given UTF-8 info string. */
    fun hkdf(ikm: ByteArray, salt: ByteArray, info: String): ByteArray =
        hkdfExpand(hkdfExtract(salt, ikm), utf8(info), 32)

    // ---- AES-256-GCM, `iv || ciphertext || tag` wire concat ----
    // JCA GCM emits `ciphertext || tag` already, so concat with iv for the wire.
    private const val TAG = 16

    /**
     * Returns the ciphertext followed by the 16-byte tag, so the output is the plaintext size plus
     * 16. The key length selects the AES variant. The IV comes from the caller, and GCM requires
     * that it is not reused under the same key.
     */
    fun aesEncrypt(key: ByteArray, iv: ByteArray, plaintext: ByteArray, aad: ByteArray): ByteArray {
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG * 8, iv))
        c.updateAAD(aad)
        return c.doFinal(plaintext)
    }

    /**
     * doFinal checks the tag against the key, IV and AAD, and any mismatch throws
     * AEADBadTagException instead of returning data.
     */
    fun aesDecrypt(key: ByteArray, iv: ByteArray, ciphertext: ByteArray, aad: ByteArray): ByteArray {
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        c.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG * 8, iv))
        c.updateAAD(aad)
        return c.doFinal(ciphertext)
    }

    /**
     * The result is base64url of iv(12) || ciphertext || tag(16). An empty plaintext gives 28
     * bytes, which is 38 characters.
     */
    fun sealBox(key: ByteArray, plaintext: ByteArray, aad: String): String {
        val iv = randomBytes(12)
        return b64u(iv + aesEncrypt(key, iv, plaintext, utf8(aad)))
    }

    fun openBox(key: ByteArray, box: String, aad: String): ByteArray {
        val bytes = fromB64u(box)
        // Anything under 28 bytes cannot hold both the IV and the tag, so it is rejected before
        // decryption. A box of exactly 28 bytes opens to an empty array.
        require(bytes.size >= 12 + TAG) { "box too short" }
        return aesDecrypt(
            key,
            bytes.copyOfRange(0, 12),
            bytes.copyOfRange(12, bytes.size),
            utf8(aad)
        )
    }

    // ---- keys ----
    class KeyPair(val privateKey: ByteArray, val publicKey: ByteArray) {
        /**
         * Re-encoded on every access; nothing is cached.
         */
        val publicB64: String get() = b64u(publicKey)
    }

    /**
     * The private key is BouncyCastle's raw 32-byte encoding, and the public key is derived from
     * it.
     */
    fun generateEd25519(): KeyPair {
        val priv = Ed25519PrivateKeyParameters(random)
        return KeyPair(priv.encoded, priv.generatePublicKey().encoded)
    }

    fun ed25519Public(privateKey: ByteArray): ByteArray =
        Ed25519PrivateKeyParameters(privateKey, 0).generatePublicKey().encoded

    fun generateX25519(): KeyPair {
        val priv = X25519PrivateKeyParameters(random)
        return KeyPair(priv.encoded, priv.generatePublicKey().encoded)
    }

    fun x25519Public(privateKey: ByteArray): ByteArray =
        X25519PrivateKeyParameters(privateKey, 0).generatePublicKey().encoded

    /**
     * Signs the UTF-8 bytes of the message and returns the 64-byte signature as 86 base64url
     * characters.
     */
    fun sign(privateKey: ByteArray, message: String): String {
        val signer = Ed25519Signer()
        signer.init(true, Ed25519PrivateKeyParameters(privateKey, 0))
        val msg = utf8(message)
        signer.update(msg, 0, msg.size)
        return b64u(signer.generateSignature())
    }

    /**
     * Never throws. Malformed base64url, a public key other than 32 bytes, a signature other than
     * 64 bytes, or any exception from BouncyCastle all return false.
     */
    fun verify(publicKey: String, message: String, signature: String): Boolean {
        return try {
            val pub = fromB64u(publicKey)
            val sig = fromB64u(signature)
            if (pub.size != 32 || sig.size != 64) return false
            val verifier = Ed25519Signer()
            verifier.init(false, Ed25519PublicKeyParameters(pub, 0))
            val msg = utf8(message)
            verifier.update(msg, 0, msg.size)
            verifier.verifySignature(sig)
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Returns the raw X25519 output of agreementSize bytes without hashing it; kemShared performs
     * the derivation.
     */
    fun x25519(privateKey: ByteArray, publicKey: ByteArray): ByteArray {
        val agreement = X25519Agreement()
        agreement.init(X25519PrivateKeyParameters(privateKey, 0))
        val out = ByteArray(agreement.agreementSize)
        agreement.calculateAgreement(X25519PublicKeyParameters(publicKey, 0), out, 0)
        return out
    }

    /**
     * Takes the first 16 bytes of SHA-256 over the decoded signing key, giving 22 base64url
     * characters. The same key therefore always maps to the same id.
     */
    fun deviceIdFor(signingKey: String): String =
        b64u(sha256(fromB64u(signingKey)).copyOfRange(0, 16))

    // ---- HPKE: RFC 9180 base mode, suite x25519-hkdf-sha256 / aes-256-gcm ----
    private val KEM_SUITE = utf8("KEM") + byteArrayOf(0, 32)
    /**
     * Labeled HKDF inputs start with HPKE_V1 followed by a suite id. KEM steps use KEM_SUITE and
     * key-schedule steps use HPKE_SUITE, so swapping them yields keys that do not match an RFC
     * 9180 peer.
     */
    private val HPKE_SUITE = utf8("HPKE") + byteArrayOf(0, 32, 0, 1, 0, 2)
    private val HPKE_V1 = utf8("HPKE-v1")

    private fun labeledExtract(suite: ByteArray, salt: ByteArray, label: String, ikm: ByteArray): ByteArray =
        hkdfExtract(salt, HPKE_V1 + suite + utf8(label) + ikm)

    /**
     * Prefixes the label with the output length as two big-endian bytes: 32 becomes 00 20 and 12
     * becomes 00 0C.
     */
    private fun labeledExpand(suite: ByteArray, prk: ByteArray, label: String, info: ByteArray, length: Int): ByteArray =
        hkdfExpand(prk, byteArrayOf(((length shr 8) and 0xff).toByte(), (length and 0xff).toByte()) + HPKE_V1 + suite + utf8(label) + info, length)

    /**
     * The DHKEM step extracts from the DH output with an empty salt. It then expands with
     * kemContext (enc || recipient public key) to the 32-byte shared secret.
     */
    private fun kemShared(dh: ByteArray, kemContext: ByteArray): ByteArray {
        val eaePrk = labeledExtract(KEM_SUITE, ByteArray(0), "eae_prk", dh)
        return labeledExpand(KEM_SUITE, eaePrk, "shared_secret", kemContext, 32)
    }

    /**
     * Runs the base-mode schedule without a PSK. The leading 0 in ksContext is the mode byte,
     * followed by the hashes of an empty PSK id and of info. It returns the 32-byte AES key and
     * the 12-byte base nonce.
     */
    private fun keySchedule(shared: ByteArray, info: ByteArray): Pair<ByteArray, ByteArray> {
        val pskIdHash = labeledExtract(HPKE_SUITE, ByteArray(0), "psk_id_hash", ByteArray(0))
        val infoHash = labeledExtract(HPKE_SUITE, ByteArray(0), "info_hash", info)
        val ksContext = byteArrayOf(0) + pskIdHash + infoHash
        val secret = labeledExtract(HPKE_SUITE, shared, "secret", ByteArray(0))
        return labeledExpand(HPKE_SUITE, secret, "key", ksContext, 32) to
            labeledExpand(HPKE_SUITE, secret, "base_nonce", ksContext, 12)
    }

    /**
     * Generates a fresh ephemeral X25519 pair on every call, so sealing the same plaintext twice
     * gives different output. Returns (enc, ciphertext), where enc is the ephemeral public key.
     * Each context seals a single message, using the base nonce directly.
     */
    fun hpkeSeal(recipientPublic: String, plaintext: ByteArray, info: String, aad: String): Pair<String, String> {
        val recipient = fromB64u(recipientPublic)
        val sender = generateX25519()
        val shared = kemShared(x25519(sender.privateKey, recipient), sender.publicKey + recipient)
        val (key, nonce) = keySchedule(shared, utf8(info))
        return b64u(sender.publicKey) to b64u(aesEncrypt(key, nonce, plaintext, utf8(aad)))
    }

    fun hpkeOpen(recipientPrivate: ByteArray, enc: String, wrapped: String, info: String, aad: String): ByteArray {
        val encBytes = fromB64u(enc)
        // Recomputes the recipient's public key from its private key so that kemContext equals the
        // sender's enc || recipient bytes. A wrong key, info or aad makes aesDecrypt throw.
        val shared = kemShared(x25519(recipientPrivate, encBytes), encBytes + x25519Public(recipientPrivate))
        val (key, nonce) = keySchedule(shared, utf8(info))
        return aesDecrypt(key, nonce, fromB64u(wrapped), utf8(aad))
    }

    // ---- Argon2id ----
    fun argon2id(password: String, salt: ByteArray, memoryKb: Int, iterations: Int, parallelism: Int): ByteArray {
        // Uses Argon2id version 1.3 with a fixed 32-byte output. memoryKb is in KiB, so 65536
        // means 64 MiB.
        val params = Argon2Parameters.Builder(Argon2Parameters.ARGON2_id)
            .withVersion(Argon2Parameters.ARGON2_VERSION_13)
            .withIterations(iterations)
            .withMemoryAsKB(memoryKb)
            .withParallelism(parallelism)
            .withSalt(salt)
            .build()
        val gen = Argon2BytesGenerator()
        gen.init(params)
        val out = ByteArray(32)
        gen.generateBytes(utf8(password), out)
        return out
    }

    // ---- recovery code ----
    private const val RECOVERY_ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ" // Crockford, no I L O U

    fun normalizeRecoveryCode(code: String): String =
        code.uppercase()
            .replace(Regex("[^0-9A-Z]"), "")
            .replace('O', '0')
            .replace(Regex("[IL]"), "1")

    fun deriveBackupKey(kdf: JsonObject, salt: String, input: String): ByteArray {
        // The argon2id branch falls back to 65536, 3 and 1 when fields are missing, the same
        // values wrapSecretPassword stores. Any other name uses HKDF over the normalized code with
        // the same info string as wrapSecretRecovery, so a box from either wrapper can be
        // reopened.
        if (kdf.str("name") == "argon2id") {
            return argon2id(
                input,
                fromB64u(salt),
                kdf.int("memory") ?: 65536,
                kdf.int("iterations") ?: 3,
                kdf.int("parallelism") ?: 1
            )
        }
        return hkdf(utf8(normalizeRecoveryCode(input)), fromB64u(salt), "fosscord-e2ee/v1/recovery-code")
    }

    /**
     * Binds backup-secret boxes to the user id, so a box cannot be opened under another user's id.
     */
    fun secretAad(userId: String): String = "fosscord-e2ee/v1/backup-secret\n$userId"

    /**
     * Takes the low 5 bits of each of 32 random bytes as an index into the 32-character alphabet.
     * The resulting 32 characters are printed as eight dash-separated groups of four, and
     * normalizeRecoveryCode strips the dashes again.
     */
    fun generateRecoveryCode(): String {
        val bytes = randomBytes(32)
        val chars = bytes.map { RECOVERY_ALPHABET[it.toInt() and 0x1f] }
        return chars.joinToString("").chunked(4).joinToString("-")
    }

    fun isRecoveryCode(code: String): Boolean {
        val c = normalizeRecoveryCode(code)
        // True only when the normalized code has exactly 32 characters, all from the alphabet. A U
        // survives normalization and fails here.
        return c.length == 32 && c.all { RECOVERY_ALPHABET.contains(it) }
    }

    /**
     * Uses a fresh 16-byte salt per wrap and returns (salt, box). The salt must be stored beside
     * the box for deriveBackupKey to rebuild the key.
     */
    fun wrapSecretRecovery(userId: String, code: String, secret: ByteArray): Pair<String, String> {
        val salt = randomBytes(16)
        val key = hkdf(utf8(normalizeRecoveryCode(code)), salt, "fosscord-e2ee/v1/recovery-code")
        return b64u(salt) to sealBox(key, secret, secretAad(userId))
    }

    /**
     * Joins the fields with newlines and carries only the base64url SHA-256 of the secret, never
     * the secret itself. Changing the field order changes the string and any signature over it.
     */
    fun recoveryProof(userId: String, identityKey: String, version: Int, deviceId: String, secret: ByteArray): String =
        "fosscord-e2ee/v1/server-recovery\n$userId\n$identityKey\n$version\n$deviceId\n${b64u(sha256(secret))}"

    // ---- backup secret + per-keypair wrap ----
    fun wrapSecretPassword(userId: String, password: String, secret: ByteArray): Triple<String, String, Map<String, Int>> {
        val salt = randomBytes(16)
        // The params are returned alongside the salt and box so that deriveBackupKey can rebuild
        // the same key later.
        val params = mapOf("memory" to 65536, "iterations" to 3, "parallelism" to 1)
        val key = argon2id(password, salt, params["memory"]!!, params["iterations"]!!, params["parallelism"]!!)
        return Triple(b64u(salt), sealBox(key, secret, secretAad(userId)), params)
    }

    /** sub-key per label */
    fun backupLabelKey(secret: ByteArray, label: String): ByteArray =
        hkdf(secret, ByteArray(32), "fosscord-e2ee/v1/backup/$label")

    /**
     * Stores the raw private key in d and the public key in x, both base64url. The AAD
     * "label\nuserId" ties the box to both values, so openJwk must receive the same label and user
     * id.
     */
    fun sealJwk(secret: ByteArray, label: String, userId: String, curve: String, pair: KeyPair): String {
        // JWK with OKP/{curve}: `d` is the RAW private key
        val jwk = """{"kty":"OKP","crv":"$curve","x":"${b64u(pair.publicKey)}","d":"${b64u(pair.privateKey)}"}"""
        return sealBox(backupLabelKey(secret, label), utf8(jwk), "$label\n$userId")
    }

    /**
     * Throws if the box fails authentication, if the plaintext is not a JSON object, if x or d is
     * missing, or if kty is not OKP. crv is not checked. Returns (x, d) as base64url strings.
     */
    fun openJwk(secret: ByteArray, label: String, userId: String, box: String): Pair<String, String> {
        val raw = openBox(backupLabelKey(secret, label), box, "$label\n$userId")
        val json = Json.parseToJsonElement(String(raw, Charsets.UTF_8)) as JsonObject
        val x = json.str("x") ?: error("bad key in backup")
        val d = json.str("d") ?: error("bad key in backup")
        require(json.str("kty") == "OKP") { "bad key in backup" }
        return x to d
    }

    // ---- envelope AAD + signed payload ----
    fun deviceMessage(userId: String, deviceId: String, signingKey: String) =
        "fosscord-e2ee/v1/device\n$userId\n$deviceId\n$signingKey"

    fun prekeyMessage(deviceId: String, prekeyId: Int, publicKey: String) =
        "fosscord-e2ee/v1/prekey\n$deviceId\n$prekeyId\n$publicKey"

    fun backupKeyMessage(userId: String, publicKey: String) =
        "fosscord-e2ee/v1/backup-key\n$userId\n$publicKey"

    fun rotationMessage(userId: String, previous: String, next: String) =
        "fosscord-e2ee/v1/identity-rotate\n$userId\n$previous\n$next"

    /**
     * Prefers the message id. With both arguments null it returns just "n:".
     */
    fun binding(mid: String?, nonce: String?): String =
        if (mid != null) "m:$mid" else "n:${nonce ?: ""}"

    /**
     * Decryption fails if the channel, sender, device or binding differs from what was sealed.
     */
    fun messageAad(channelId: String, senderId: String, senderDevice: String, bind: String) =
        "fosscord-e2ee/v1/msg\n$channelId\n$senderId\n$senderDevice\n$bind"

    fun storedKeyAad(userId: String, messageId: String, sig: String) =
        "fosscord-e2ee/v1/backup-key\n$userId\n$messageId\n$sig"

    /**
     * Serialized JSON array that gets signed for an envelope. Elements are taken
     * pass-through from the envelope; the device/backup lists are sorted by id.
     */
    fun signedPayload(channelId: String, senderId: String, bind: String, env: JsonObject): String {
        // Drops key entries that are not objects and sorts the rest by device_id, with missing ids
        // sorting as empty strings. sortedBy is stable, so equal ids keep their envelope order.
        val keys = (env["keys"] as? JsonArray)?.filterIsInstance<JsonObject>().orEmpty()
            .sortedBy { it.str("device_id").orEmpty() }
        val backup = env["backup"] as? JsonArray
        // The element order is fixed: tag, channel, sender, binding, then v, alg, sender_device,
        // mid, iv, ct, then the key list. Absent fields become JSON null, so positions never
        // shift.
        return kotlinx.serialization.json.buildJsonArray {
            add(kotlinx.serialization.json.JsonPrimitive("fosscord-e2ee/v1/sig"))
            add(kotlinx.serialization.json.JsonPrimitive(channelId))
            add(kotlinx.serialization.json.JsonPrimitive(senderId))
            add(kotlinx.serialization.json.JsonPrimitive(bind))
            add(env["v"] ?: kotlinx.serialization.json.JsonNull)
            add(env["alg"] ?: kotlinx.serialization.json.JsonNull)
            add(env["sender_device"] ?: kotlinx.serialization.json.JsonNull)
            add(env["mid"] ?: kotlinx.serialization.json.JsonNull)
            add(env["iv"] ?: kotlinx.serialization.json.JsonNull)
            add(env["ct"] ?: kotlinx.serialization.json.JsonNull)
            add(kotlinx.serialization.json.buildJsonArray {
                for (k in keys) add(kotlinx.serialization.json.buildJsonArray {
                    add(k["user_id"] ?: kotlinx.serialization.json.JsonNull)
                    add(k["device_id"] ?: kotlinx.serialization.json.JsonNull)
                    add(k["prekey_id"] ?: kotlinx.serialization.json.JsonNull)
                    add(k["enc"] ?: kotlinx.serialization.json.JsonNull)
                    add(k["wrapped"] ?: kotlinx.serialization.json.JsonNull)
                })
            })
            // The backup array is appended only when the envelope has one, giving 11 elements
            // without it and 12 with it. An empty backup array still adds an element.
            if (backup != null) add(kotlinx.serialization.json.buildJsonArray {
                backup.filterIsInstance<JsonObject>()
                    .sortedBy { it.str("user_id").orEmpty() }
                    .forEach { b ->
                        add(kotlinx.serialization.json.buildJsonArray {
                            add(b["user_id"] ?: kotlinx.serialization.json.JsonNull)
                            add(b["enc"] ?: kotlinx.serialization.json.JsonNull)
                            add(b["wrapped"] ?: kotlinx.serialization.json.JsonNull)
                        })
                    }
            })
        }.toString()
    }

    // ---- file stream: independent chunks, counter folded into the nonce ----
    private const val FILE_CHUNK = 65536

    /**
     * Reads the last four IV bytes as a big-endian int and XORs the chunk index into them. Index 0
     * leaves the IV unchanged; a tail of 0x00000005 with index 3 becomes 0x00000006.
     */
    private fun chunkNonce(iv: ByteArray, index: Int): ByteArray {
        val nonce = iv.copyOf()
        val tail = ((nonce[8].toInt() and 0xff) shl 24) or
            ((nonce[9].toInt() and 0xff) shl 16) or
            ((nonce[10].toInt() and 0xff) shl 8) or
            (nonce[11].toInt() and 0xff)
        val next = tail xor index
        nonce[8] = (next ushr 24).toByte()
        nonce[9] = (next ushr 16).toByte()
        nonce[10] = (next ushr 8).toByte()
        nonce[11] = next.toByte()
        return nonce
    }

    /**
     * Putting the index and a last-chunk flag in the AAD makes reordered, dropped or truncated
     * chunks fail authentication.
     */
    private fun chunkAad(index: Int, last: Boolean) =
        utf8("fosscord-e2ee/v1/file\n$index\n${if (last) 1 else 0}")

    @Throws(IOException::class)
    fun decryptFile(data: ByteArray, key: String, iv: String): ByteArray {
        val aesKey = fromB64u(key)
        val nonce = fromB64u(iv)
        require(nonce.size == 12) { "bad file nonce" }
        // Every sealed chunk is 65552 bytes except the last. The count is the ceiling of size /
        // 65552 with a minimum of 1, so 65572 bytes split into 65552 and 20 (4 plaintext bytes
        // plus the tag).
        val chunks = maxOf(1, (data.size + FILE_CHUNK + TAG - 1) / (FILE_CHUNK + TAG))
        val out = ByteArrayOutputStream(data.size)
        for (i in 0 until chunks) {
            val sealed = data.copyOfRange(i * (FILE_CHUNK + TAG), minOf(data.size, (i + 1) * (FILE_CHUNK + TAG)))
            out.write(aesDecrypt(aesKey, chunkNonce(nonce, i), sealed, chunkAad(i, i == chunks - 1)))
        }
        return out.toByteArray()
    }

    fun encryptFile(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
        // The count is the ceiling of size / 65536 with a minimum of 1. Empty input still yields
        // one 16-byte tag-only chunk, and 70000 bytes yield chunks of 65536 and 4464. The buffer
        // is sized to the exact output length.
        val chunks = maxOf(1, (data.size + FILE_CHUNK - 1) / FILE_CHUNK)
        val out = ByteArrayOutputStream(data.size + chunks * TAG)
        for (i in 0 until chunks) {
            // Clamping both ends with minOf keeps the range valid when data is empty.
            val plain = data.copyOfRange(minOf(data.size, i * FILE_CHUNK), minOf(data.size, (i + 1) * FILE_CHUNK))
            out.write(aesEncrypt(key, chunkNonce(iv, i), plain, chunkAad(i, i == chunks - 1)))
        }
        return out.toByteArray()
    }

    /**
     * Returns the value as a quoted, escaped JSON string literal.
     */
    fun jsonString(value: String): String = JsonPrimitive(value).toString()

    const val ALGORITHM = "x25519-hpke-aes256gcm-ed25519"
    const val WRAP_INFO = "fosscord-e2ee/v1/wrap"
    const val BACKUP_INFO = "fosscord-e2ee/v1/backup-wrap"
    const val FALLBACK_CONTENT = "\uD83D\uDD12 Encrypted message"
}
