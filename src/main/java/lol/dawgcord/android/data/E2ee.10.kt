package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

class E2ee {

    enum class Status { OFF, STARTING, NEEDS_PASSWORD, READY, NEEDS_WEB_SETUP, ERROR }

    /** One device from a user's directory listing. */
    class DirDevice(
        val id: String,
        val signingKey: String,
        val status: String,
        val prekeyId: Int,
        val prekeyPublic: String,
        /** Null unless the device has been revoked. */
        val revokedAt: Long?,
    )

    /** One user's directory record with the devices it lists. */
    class DirEntry(
        val userId: String,
        val identityKey: String?,
        val identityCreatedAt: Long?,
        val backupKey: String?,
        /** The published device listing. */
        val devices: List<DirDevice>,
        val fetchedAt: Long,
    )
    /**
     * Reading this or any other lateinit field here before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var devices: List<JsonObject>
    private lateinit var userId: String
    /**
     * Unlike the lateinit fields, this can be read safely while unset and yields null.
     */
    private var identityCreatedAt: Long? = null
    private lateinit var status: Status

    /** This device's key material. */
    private class Keys {
        var deviceId: String? = null
        /**
         * Each pair starts null, so check for null before use.
         */
        var identityPriv: String? = null; var identityPub: String? = null
        var backupPriv: String? = null; var backupPub: String? = null
        var devicePriv: String? = null; var devicePub: String? = null
        var secret: String? = null
        /** This device's prekeys. */
        var prekeys: MutableList<Prekey> = mutableListOf()
        /**
         * Keeps insertion order and holds each string once; adding a string already present leaves
         * the order unchanged.
         */
        var uploaded: LinkedHashSet<String> = LinkedHashSet()
    }

    /** One device prekey; [retiredAt] stays null until the prekey is retired. */
    private class Prekey(
        val id: Int,
        val pub: String,
        val priv: String,
        val sig: String,
        val createdAt: Long,
        var retiredAt: Long?,
    )

}
