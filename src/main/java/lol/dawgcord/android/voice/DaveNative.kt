package lol.dawgcord.android.voice

import android.util.Log
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.SessionStore

/**
 * JNI bridge to the DAVE shim (`libdawgcord_dave.so`).
 */
object DaveNative {
    /** False if the native library failed to load. */
    val available: Boolean = runCatching { System.loadLibrary("dawgcord_dave") }
        .onFailure { Log.w("DawgcordDave", "DAVE library unavailable", it) }
        .isSuccess

    /** Highest protocol version the native library supports; 0 when unavailable. */
    val protocolVersion: Int by lazy {
        // Lazy, so the native query runs once on first read; an exception from it also gives 0
        // instead of reaching callers.
        if (!available) 0 else runCatching { maxProtocolVersion() }.getOrDefault(0)
    }

    /** User toggle; defaults on. Read from the session store on every access. */
    val enabledByUser: Boolean
        get() = SessionStore(DawgcordApp.instance).bool("daveEnabled", true)

    @JvmStatic
    external fun maxProtocolVersion(): Int

    // Prepares the native object's vtables; 1 or 2 means the sender is usable.
    @JvmStatic
    external fun prepareVtables(nativeObject: Long): Int

    /**
     * Any exception, including one from the JNI call, gives false, so callers can keep polling
     * until this returns true.
     */
    fun layoutReady(sender: Any): Boolean = runCatching {
        val obj = nativePointer(sender, "nativeRtpSender")
        // The non-local return leaves layoutReady directly, because runCatching is inline.
        if (obj == 0L) return false          // JNI object not built yet — retry later
        (prepareVtables(obj) in 1..2)
    }.getOrDefault(false)                    // native failure = not ready, not fatal

    /** Read a long pointer field declared on the wrapper's class; 0 on any failure. */
    fun nativePointer(wrapper: Any, field: String): Long = runCatching {
        // getDeclaredField sees only fields declared on the wrapper's own class, not inherited
        // ones. A missing or unreadable field gives 0.
        val f = wrapper.javaClass.getDeclaredField(field)
        f.isAccessible = true
        f.getLong(wrapper)
    }.getOrDefault(0L)

    /**
     * The handle returned here is the first argument to every other session call below.
     */
    @JvmStatic
    external fun sessionCreate(protocol: Int, userId: Long, channelId: Long): Long
    @JvmStatic
    external fun sessionReinit(handle: Long, protocol: Int, userId: Long, channelId: Long): Boolean
    @JvmStatic
    external fun sessionReset(handle: Long)
    @JvmStatic
    external fun sessionDestroy(handle: Long)

    @JvmStatic
    external fun sessionKeyPackage(handle: Long): ByteArray
    @JvmStatic
    external fun sessionProcessWelcome(handle: Long, data: ByteArray): Boolean
    @JvmStatic
    external fun sessionProcessCommit(handle: Long, data: ByteArray): Boolean

    /** Apply a proposals payload; returns the native result bytes or null. */
    @JvmStatic
    external fun sessionProcessProposals(handle: Long, operation: Int, data: ByteArray, expected: LongArray?): ByteArray?

    @JvmStatic
    external fun sessionSetExternalSender(handle: Long, data: ByteArray): Boolean

    @JvmStatic
    external fun sessionIsReady(handle: Long): Boolean

    @JvmStatic
    external fun sessionSetPassthrough(handle: Long, on: Boolean, expirySeconds: Int)

    @JvmStatic
    external fun sessionSetEnabled(handle: Long, enabled: Boolean)

    @JvmStatic
    external fun sessionFrameCounts(handle: Long): Long
    @JvmStatic
    external fun sessionFailures(handle: Long): Int
    @JvmStatic
    external fun sessionResetFailures(handle: Long)
    @JvmStatic
    external fun sessionPrivacyCode(handle: Long): String

    /**
     * Encryptors and decryptors are created from a session handle but released through their own
     * pointer.
     */
    @JvmStatic
    external fun encryptorCreate(handle: Long, codec: Int): Long
    @JvmStatic
    external fun encryptorRelease(pointer: Long)
    @JvmStatic
    external fun encryptorSetCodec(pointer: Long, codec: Int)

    @JvmStatic
    external fun decryptorCreate(handle: Long, userId: Long): Long
    @JvmStatic
    external fun decryptorRelease(pointer: Long)
    @JvmStatic
    external fun decryptorSetUser(pointer: Long, userId: Long)

    /** Maps a codec name to the native codec id; 0 if unknown. */
    fun codecId(name: String?): Int = when (name?.uppercase()) {
        "OPUS" -> 1
        "VP8" -> 2
        "VP9" -> 3
        "H264" -> 4
        "H265" -> 5
        "AV1" -> 6
        else -> 0 // UNKNOWN
    }
}
