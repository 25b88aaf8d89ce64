/*
 * Checks that each primitive round-trips, and that a wrong key, wrong associated data, wrong
 * message or wrong recipient makes opening fail or makes verification return false.
 */
package lol.dawgcord.android.data

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The primitives behind encrypted messages and files: what one side seals, the other opens. */
class E2eeCryptoTest {
    private val text = E2eeCrypto.utf8("a secret bone")

    @Test fun sealedBoxOpensOnlyWithItsKeyAndAad() {
        val key = E2eeCrypto.randomBytes(32)
        val box = E2eeCrypto.sealBox(key, text, "aad-1")
        assertArrayEquals(text, E2eeCrypto.openBox(key, box, "aad-1"))
        // Failure is checked through runCatching, so any exception from openBox counts as the
        // expected rejection.
        assertTrue(runCatching { E2eeCrypto.openBox(key, box, "aad-2") }.isFailure)
        assertTrue(runCatching { E2eeCrypto.openBox(E2eeCrypto.randomBytes(32), box, "aad-1") }.isFailure)
    }

    @Test fun hpkeSealOpensWithTheRecipientKey() {
        val pair = E2eeCrypto.generateX25519()
        // The recipient key goes in as a base64url string while hpkeOpen takes the raw private
        // key; both enc and the ciphertext have to be passed back to open.
        val (enc, wrapped) = E2eeCrypto.hpkeSeal(E2eeCrypto.b64u(pair.publicKey), text, "info", "aad")
        assertArrayEquals(text, E2eeCrypto.hpkeOpen(pair.privateKey, enc, wrapped, "info", "aad"))
        val other = E2eeCrypto.generateX25519()
        assertTrue(runCatching { E2eeCrypto.hpkeOpen(other.privateKey, enc, wrapped, "info", "aad") }.isFailure)
    }

    @Test fun signatureVerifiesOnlyForItsMessageAndKey() {
        val pair = E2eeCrypto.generateEd25519()
        val pub = E2eeCrypto.b64u(pair.publicKey)
        val sig = E2eeCrypto.sign(pair.privateKey, "device msg")
        assertTrue(E2eeCrypto.verify(pub, "device msg", sig))
        assertFalse(E2eeCrypto.verify(pub, "other msg", sig))
        assertFalse(E2eeCrypto.verify(E2eeCrypto.b64u(E2eeCrypto.generateEd25519().publicKey), "device msg", sig))
    }

    @Test fun encryptedFileDecryptsBack() {
        // Uses 200,000 random bytes with a 32-byte key and a 12-byte IV; decryptFile takes the key
        // and IV as base64url strings, while encryptFile takes raw bytes.
        val data = E2eeCrypto.randomBytes(200_000)
        val key = E2eeCrypto.randomBytes(32)
        val iv = E2eeCrypto.randomBytes(12)
        val sealed = E2eeCrypto.encryptFile(data, key, iv)
        assertArrayEquals(data, E2eeCrypto.decryptFile(sealed, E2eeCrypto.b64u(key), E2eeCrypto.b64u(iv)))
    }
}
