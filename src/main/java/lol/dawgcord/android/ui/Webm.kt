/*
 * Turns an in-memory WebM/Matroska byte array into raw VP8/VP9 frame payloads, each with a
 * presentation time in microseconds. parse walks elements with id and vint, descending into
 * Segment and Cluster. It reads the time scale from Info and picks a video track from Tracks. It
 * passes each SimpleBlock, or the Block inside a BlockGroup, to parseBlock, which filters by track
 * and converts timecodes. Element order matters: until Tracks has chosen a track, wantedTrack
 * stays -1 and parseBlock accepts blocks from every track.
 */
package lol.dawgcord.android.ui

/**
 * Webm - tiny Matroska/WebM demuxer for VP8/VP9 frames.
 */
internal object Webm {

    // EBML IDs from the Matroska spec.
    private const val SEGMENT = 0x18538067L
    private const val INFO = 0x1549A966L
    private const val TIMECODE_SCALE = 0x2AD7B1L
    private const val TRACKS = 0x1654AE6BL
    private const val TRACK_ENTRY = 0xAEL
    private const val TRACK_NUMBER = 0xD7L
    private const val TRACK_TYPE = 0x83L
    private const val CODEC_ID = 0x86L
    private const val VIDEO = 0xE0L
    private const val PIXEL_WIDTH = 0xB0L
    private const val PIXEL_HEIGHT = 0xBAL
    private const val CLUSTER = 0x1F43B675L
    private const val TIMECODE = 0xE7L
    private const val SIMPLE_BLOCK = 0xA3L
    private const val BLOCK_GROUP = 0xA0L
    private const val BLOCK = 0xA1L
    private const val BLOCK_ADDITIONS = 0x75A1L
    private const val BLOCK_MORE = 0xA6L
    private const val BLOCK_ADD_ID = 0xEEL
    private const val BLOCK_ADDITIONAL = 0xA5L

    /**
     * The length-marker bits stay in the returned value, matching the ID constants above; a first
     * byte of 0x1A has bit 0x10 set, so the ID is 4 bytes long. Returns null if none of the top
     * four bits are set or the ID runs past the array.
     */
    private fun id(b: ByteArray, p: Int): Pair<Long, Int>? {
        if (p >= b.size) return null
        val f = b[p].toInt() and 0xFF
        val len = when {
            f and 0x80 != 0 -> 1
            f and 0x40 != 0 -> 2
            f and 0x20 != 0 -> 3
            f and 0x10 != 0 -> 4
            else -> return null
        }
        if (p + len > b.size) return null
        var v = 0L
        for (i in 0 until len) v = (v shl 8) or (b[p + i].toLong() and 0xFF)
        return v to len
    }

    /**
     * The count of leading zero bits in the first byte sets the length, and the marker bit is
     * masked off; 0x82 decodes to 2 with length 1. An all-ones value means unknown size and is
     * returned as -1; for example, 0xFF leaves 0x7F, which is all ones.
     */
    private fun vint(b: ByteArray, p: Int): Pair<Long, Int>? {
        if (p >= b.size) return null
        val first = b[p].toInt() and 0xFF
        var len = 1
        var mask = 0x80
        // The length reaches 9 when the first byte is zero, which is then rejected.
        while (len <= 8 && (first and mask) == 0) { mask = mask ushr 1; len++ }
        if (len > 8 || p + len > b.size) return null
        var v = (first and (mask - 1)).toLong()
        var allOnes = v == (mask - 1).toLong()
        for (i in 1 until len) {
            val x = b[p + i].toLong() and 0xFF
            v = (v shl 8) or x
            allOnes = allOnes && x == 0xFFL
        }
        return (if (allOnes) -1L else v) to len
    }

    /**
     * Big-endian unsigned read over [s, e); an empty range yields 0.
     */
    private fun uint(b: ByteArray, s: Int, e: Int): Long {
        var v = 0L
        for (i in s until e) v = (v shl 8) or (b[i].toLong() and 0xFF)
        return v
    }

    /**
     * Calls f with each child's ID and content range. It stops at the first unreadable header, any
     * unknown-size child, or a child that would pass e or overflow Int.
     */
    private inline fun children(b: ByteArray, s: Int, e: Int, f: (Long, Int, Int) -> Unit) {
        var p = s
        while (p < e) {
            val (i, ild) = id(b, p) ?: break
            val (size, szl) = vint(b, p + ild) ?: break
            if (size < 0) break
            val cs = p + ild + szl
            val ce = cs + size.toInt()
            if (size > Int.MAX_VALUE || ce > e || ce < cs) break
            f(i, cs, ce)
            p = ce
        }
    }

    /** Parse the first VP8/VP9 video track and all cluster frame payloads. Returns null if
     *  no such track, no frames or no frame size was found. */
    fun parse(b: ByteArray): WebmVideo? {
        // With this default, timecodes count milliseconds, and dividing by 1000 in parseBlock
        // turns nanosecond ticks into microseconds.
        var timecodeScale = 1_000_000L
        var wantedTrack = -1L
        var clusterTime = 0L
        var codecId: String? = null
        var width = 0; var height = 0
        val frames = ArrayList<WebmFrame>()
        var p = 0
        while (p < b.size) {
            val (i, ild) = id(b, p) ?: break
            val (size, szl) = vint(b, p + ild) ?: break
            val cs = p + ild + szl
            // Segments and Clusters are descended into, so their children are read at this level.
            if (i == SEGMENT || i == CLUSTER) { p = cs; continue }
            if (size < 0 || cs + size > b.size) break
            val ce = cs + size.toInt()
            when (i) {
                // A zero scale keeps the previous value.
                INFO -> children(b, cs, ce) { cid, a, e -> if (cid == TIMECODE_SCALE) timecodeScale = uint(b, a, e).takeIf { it > 0 } ?: timecodeScale }
                TRACKS -> children(b, cs, ce) { cid, a, e ->
                    if (cid != TRACK_ENTRY || codecId != null) return@children
                    var n = -1L; var type = 0L; var codec: String? = null; var w = 0; var h = 0
                    children(b, a, e) { tid, f, g ->
                        when (tid) {
                            TRACK_NUMBER -> n = uint(b, f, g)
                            TRACK_TYPE -> type = uint(b, f, g)
                            CODEC_ID -> codec = String(b, f, g - f, Charsets.US_ASCII)
                            VIDEO -> children(b, f, g) { vid, x, y ->
                                if (vid == PIXEL_WIDTH) w = uint(b, x, y).toInt()
                                if (vid == PIXEL_HEIGHT) h = uint(b, x, y).toInt()
                            }
                        }
                    }
                    // Track type 1 is video in Matroska.
                    if (type == 1L && (codec == "V_VP9" || codec == "V_VP8")) {
                        wantedTrack = n; codecId = codec; width = w; height = h
                    }
                }
                // The cluster time applies to every following block until the next Timecode
                // element.
                TIMECODE -> clusterTime = uint(b, cs, ce)
                SIMPLE_BLOCK -> parseBlock(b, wantedTrack, frames, clusterTime, timecodeScale, cs, ce, null)
                BLOCK_GROUP -> {
                    var blockStart = -1; var blockEnd = -1; var alpha: ByteArray? = null
                    children(b, cs, ce) { bid, f, g ->
                        if (bid == BLOCK) { blockStart = f; blockEnd = g }
                        if (bid == BLOCK_ADDITIONS) children(b, f, g) { aid, x, y ->
                            if (aid == BLOCK_MORE) {
                                var id = 1L; var data: ByteArray? = null
                                children(b, x, y) { mid, u, v ->
                                    if (mid == BLOCK_ADD_ID) id = uint(b, u, v)
                                    if (mid == BLOCK_ADDITIONAL) data = b.copyOfRange(u, v)
                                }
                                // A BlockMore without a BlockAddID counts as ID 1; only ID 1 data
                                // is kept, and the last one wins.
                                if (id == 1L && data != null) alpha = data
                            }
                        }
                    }
                    // A BlockGroup without a Block child adds no frame.
                    if (blockStart >= 0) parseBlock(b, wantedTrack, frames, clusterTime, timecodeScale, blockStart, blockEnd, alpha)
                }
            }
            p = ce
        }
        // No matched VP8/VP9 track means there is no result.
        val mime = when (codecId) {
            "V_VP9" -> "video/x-vnd.on2.vp9"
            "V_VP8" -> "video/x-vnd.on2.vp8"
            else -> return null
        }
        if (frames.isEmpty() || width <= 0 || height <= 0) return null
        // Frames are appended in file order, so they are sorted by time.
        frames.sortBy { it.ptsUs }
        val first = frames.first().ptsUs; val last = frames.last().ptsUs
        // Average frame spacing: with frames at 0, 40,000 and 80,000 µs, delta is 40,000 and the
        // duration is 120,000. A single frame falls back to 33,333 µs.
        val delta = if (frames.size > 1) (last - first) / (frames.size - 1) else 33_333L
        return WebmVideo(mime, width, height, frames, (last - first + delta).coerceAtLeast(1))
    }

    /** Append one SimpleBlock / Block payload to [frames], only if matching the wanted track. */
    private fun parseBlock(b: ByteArray, wantedTrack: Long, frames: ArrayList<WebmFrame>, clusterTime: Long, timecodeScale: Long, bs: Int, be: Int, alpha: ByteArray?) {
        val (trackNumber, vintLen) = vint(b, bs) ?: return
        val p = bs + vintLen
        // A block with fewer than 3 header bytes after the track number, or one from another
        // track, is dropped.
        if (p + 3 > be || (wantedTrack >= 0 && trackNumber != wantedTrack)) return
        // The relative timecode is a signed 16-bit value; bytes 0xFF 0xF6 give -10.
        val relative = ((b[p].toInt() shl 8) or (b[p + 1].toInt() and 0xFF)).toShort().toLong()
        val flags = b[p + 2].toInt() and 0xFF
        // Bits 1 and 2 of the flags hold the lacing type.
        if ((flags shr 1) and 3 != 0) return  // Laced blocks are skipped.
        // For example, clusterTime 1000, relative 5 and scale 1,000,000 give 1,005 × 1,000,000 /
        // 1,000 = 1,005,000 µs.
        val pts = (clusterTime + relative) * timecodeScale / 1_000L
        frames.add(WebmFrame(pts, b.copyOfRange(p + 3, be), alpha))
    }
}
