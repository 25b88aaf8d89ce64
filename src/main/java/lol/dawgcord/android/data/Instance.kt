package lol.dawgcord.android.data

/** The single hosted instance this app talks to. */
object Instance {
    const val DOMAIN = "chat.example"
    const val NAME = "Dawgcord"

    /** A server base to use instead, from the JVM property `dawgcord.server` (e.g. http://127.0.0.1:8080). */
    val server: String? get() = System.getProperty("dawgcord.server")?.trimEnd('/')?.ifBlank { null }

    /**
     * Every endpoint lives under DOMAIN. The CDN and the web links share one base. With [server]
     * set, everything lives under it: the API at /api/v9 and the gateway at its ws:// form.
     */
    val endpoints: Endpoints get() = server?.let { s -> Endpoints(api = "$s/api/v9", gateway = "ws" + s.removePrefix("http"), cdn = s, web = s) } ?: Endpoints(
        api = "https://api.chat.example/api/v9",
        gateway = "wss://gateway.chat.example",
        cdn = "https://chat.example",
        web = "https://chat.example",
    )
}
