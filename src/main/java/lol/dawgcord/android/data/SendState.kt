package lol.dawgcord.android.data

/** Delivery state of an own message; messages from the server are SENT. */
enum class SendState { SENDING, SENT, FAILED }
