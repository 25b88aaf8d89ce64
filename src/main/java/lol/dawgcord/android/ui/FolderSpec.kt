package lol.dawgcord.android.ui

/** Display descriptor for one server-folder tile. */
data class FolderSpec(val id: String?, val name: String?, val color: Int?, val guildIds: List<String>)
