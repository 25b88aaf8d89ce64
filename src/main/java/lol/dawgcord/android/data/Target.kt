/*
 * Holds a user's device id together with one prekey's id and public key.
 */
package lol.dawgcord.android.data

class Target(
    val userId: String,
    val deviceId: String,
    val prekeyId: Int,
    val prekeyPublic: String,
)
