package lol.dawgcord.android.ui

private suspend fun encryptedVideoSize(file: String): Pair<Int, Int> = videoSize(file)
