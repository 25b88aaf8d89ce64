package lol.dawgcord.android.data

/** Thin, typed error for the E2EE core. */
class E2eeException(val code: Code, message: String) : Exception(message) {
    /**
     * Callers branch on this code rather than parsing the message text.
     */
    enum class Code {
        LOCKED,
        NO_KEY,
        BAD_SIGNATURE,
        BAD_ENVELOPE,
        RESET,
        NO_DEVICES,
        NOT_READY,
    }
}
