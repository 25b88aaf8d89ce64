package lol.dawgcord.android.ui

/** Callbacks for taps on user, channel and role mentions; each does nothing by default. */
class MdActions(
    val onUser: (String) -> Unit = {},
    val onChannel: (String) -> Unit = {},
    val onRole: (String) -> Unit = {},
)
