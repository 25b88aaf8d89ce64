package lol.dawgcord.android.ui.nav

/** Navigation destinations. */
sealed interface Route {
    /**
     * Data class equality covers every field, so one channel with a different or absent jumpTo is
     * a distinct route.
     */
    data class Chat(val channelId: String, val jumpTo: String? = null) : Route
    data class ChannelInfo(val channelId: String) : Route
    data class Settings(val page: String = "main") : Route
    /** Server settings drill-down; [page] selects the screen, "main" being the hub. */
    data class ServerSettings(val guildId: String, val page: String = "main", val arg: String? = null) : Route
    /** Channel settings drill-down; [page] selects the screen, "main" being the hub. */
    data class ChannelSettings(val channelId: String, val page: String = "main", val arg: String? = null) : Route
    data class Stream(val streamKey: String) : Route
    data class Voice(val channelId: String) : Route
    /**
     * Both scopes are nullable and nothing here requires either, so Search(null, null) is valid.
     */
    data class Search(val guildId: String?, val channelId: String?) : Route

    /**
     * As with the settings drill-downs, page defaults to "main" and arg is optional.
     */
    data class Admin(val page: String = "main", val arg: String? = null) : Route

    data class Events(val guildId: String, val eventId: String? = null) : Route
    /** Create a channel, or a category when [category] is set. */
    data class CreateChannel(val guildId: String, val parentId: String?, val category: Boolean = false) : Route
    /**
     * Data objects carry no arguments; each has a single instance.
     */
    data object CreateServer : Route
    data object JoinServer : Route
    data object AddServer : Route
    /** [EditProfile]/[NameStyle] take an optional [guildId]. */
    data class EditProfile(val guildId: String? = null) : Route
    data object EditBoard : Route
    data class NameStyle(val guildId: String? = null) : Route
    data object ManageBadges : Route
    data object SetStatus : Route
    data object Notifications : Route
    /** The thread list of a channel. */
    data class Threads(val channelId: String) : Route
    data object You : Route
    data object Discover : Route

    data object Shop : Route
    data object Friends : Route
    data object AddFriend : Route

    /** Start a new DM; [addTo], when set, is added once the DM is made, making it a group. */
    data class NewDm(val addTo: String? = null) : Route
}
