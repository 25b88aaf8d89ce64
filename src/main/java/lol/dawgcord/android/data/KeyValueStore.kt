package lol.dawgcord.android.data

/** Named text values kept on the device (E2EE key material). */
interface KeyValueStore {
    fun read(name: String): String?
    fun write(name: String, value: String)
    fun delete(name: String)
}
