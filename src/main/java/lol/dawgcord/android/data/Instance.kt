package lol.dawgcord.android.data

/** The single hosted instance this app talks to. */
object Instance {
    const val DOMAIN = "chat.example"
    const val NAME = "Dawgcord"

    /**
     * Every endpoint lives under DOMAIN. The CDN and IP discovery share one base.
     */
    val endpoints: Endpoints = Endpoints(
        apiBase = "https://api.chat.example/api/v9",
        gatewayUrl = "wss://gateway.chat.example",
        cdnBase = "https://chat.example",
        voiceIpDiscovery = "https://chat.example",
    )
}
