package lol.dawgcord.android.ui

/** One frame of a [WebmVideo]: its timestamp, its payload and an optional alpha payload. */
class WebmFrame(val ptsUs: Long, val data: ByteArray, val alpha: ByteArray?)
