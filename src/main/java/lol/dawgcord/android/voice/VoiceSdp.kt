/*
 * Turns a local WebRTC offer and a server's SDP into the SDP answer applied locally for a voice
 * and video connection. sections splits the offer into m-sections parsed as Section values.
 * pickCodecs reads those sections to choose the opus payload, a video payload, its rtx and our
 * ssrcs. parseServer pulls ICE credentials, fingerprint and address from the server's text. answer
 * combines the offer's sections with those results and a mid-keyed map of Remote streams, so
 * pickCodecs and parseServer have to run first; the object holds no state beyond the two constant
 * extension lists.
 */
package lol.dawgcord.android.voice

/**
 * SDP parsing and answer generation for the voice connection.
 *
 * The local offer is split into m=-sections, codecs and ssrcs are picked from it, and an answer is
 * built from those sections plus the server's ICE credentials, fingerprint and address.
 */
object VoiceSdp {

    // Header extension URIs copied into the answer; their ids are read from the local offer's extmaps.
    val AUDIO_EXT = listOf(
        "urn:ietf:params:rtp-hdrext:ssrc-audio-level",
        "http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01",
    )
    /**
     * The order of each list sets the order of the extmap lines in the answer. URIs absent from an
     * offer section are skipped, and the transport-wide-cc URI appears in both lists.
     */
    val VIDEO_EXT = listOf(
        "http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time",
        "urn:ietf:params:rtp-hdrext:toffset",
        "http://www.webrtc.org/experiments/rtp-hdrext/playout-delay",
        "http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01",
        "urn:3gpp:video-orientation",
    )

    /** One m=-section of an SDP with the attributes we care about. */
    data class Section(
        val kind: String,                    // "audio" | "video"
        val port: Int,
        val payloads: List<Int>,             // offered codec pts, in m-line order
        val mid: String?,
        val rtpmaps: Map<Int, String>,       // pt -> codec name ("opus", "H264", "rtx", ...)
        val fmtps: Map<Int, String>,         // pt -> raw fmtp params string
        val extmaps: Map<String, Int>,       // ext uri -> id
        val ssrcs: List<Long>,
        val fid: Pair<Long, Long>?,          // (media, rtx) from a=ssrc-group:FID
        val direction: String,               // sendrecv | sendonly | recvonly | inactive
    )

    /** Split an SDP into per-m-line sections. */
    fun sections(sdp: String): List<Section> {
        val all = mutableListOf<MutableList<String>>()
        // Empty lines are dropped, so a trailing CRLF or a blank line never becomes an attribute.
        for (raw in sdp.split("\r\n", "\n").filter { it.isNotEmpty() }) {
            // Lines before the first m= line belong to the session and are skipped.
            if (raw.startsWith("m=")) all += mutableListOf(raw) else all.lastOrNull()?.add(raw)
        }
        return all.map { parseSection(it) }
    }

    private fun parseSection(lines: List<String>): Section {
        // For example, "m=audio 9 UDP/TLS/RTP/SAVPF 111 103" gives kind audio, port 9 and payloads
        // [111, 103] from index 3 onward.
        val m = lines[0].split(" ")
        val rtpmaps = mutableMapOf<Int, String>()
        val fmtps = mutableMapOf<Int, String>()
        val extmaps = mutableMapOf<String, Int>()
        val ssrcs = mutableListOf<Long>()
        var fid: Pair<Long, Long>? = null
        for (line in lines) {
            // The codec name stops at the first slash, so "a=rtpmap:96 H264/90000" maps 96 to
            // "H264".
            Regex("^a=rtpmap:(\\d+) ([^/]+)/").find(line)?.let { rtpmaps[it.groupValues[1].toInt()] = it.groupValues[2] }
            Regex("^a=fmtp:(\\d+) (.*)$").find(line)?.let { fmtps[it.groupValues[1].toInt()] = it.groupValues[2] }
            // The optional "/direction" suffix is skipped, and a URI seen twice keeps the later
            // id.
            Regex("^a=extmap:(\\d+)(?:/\\w+)? (\\S+)").find(line)?.let { extmaps[it.groupValues[2]] = it.groupValues[1].toInt() }
            // An ssrc repeats on its cname and msid lines, so duplicates are dropped and
            // first-seen order is kept.
            Regex("^a=ssrc:(\\d+) ").find(line)?.let { val s = it.groupValues[1].toLong(); if (s !in ssrcs) ssrcs += s }
            // If several FID groups exist, the last one wins.
            Regex("^a=ssrc-group:FID (\\d+) (\\d+)").find(line)?.let { fid = it.groupValues[1].toLong() to it.groupValues[2].toLong() }
        }
        // Checks the four values in this fixed order rather than line order, and defaults to
        // sendrecv when no direction line exists.
        val direction = listOf("sendrecv", "sendonly", "recvonly", "inactive")
            .firstOrNull { lines.any { l -> l == "a=$it" } } ?: "sendrecv"
        return Section(
            kind = m[0].removePrefix("m="),
            port = m.getOrNull(1)?.toIntOrNull() ?: 0,
            payloads = m.drop(3).mapNotNull { it.toIntOrNull() },
            mid = lines.attrValue("mid"),
            rtpmaps = rtpmaps, fmtps = fmtps, extmaps = extmaps, ssrcs = ssrcs, fid = fid,
            direction = direction,
        )
    }

    /**
     * The offset skips "a=" and the colon: for "a=mid:0" with name "mid" it is 3+3=6, giving "0".
     */
    private fun List<String>.attrValue(name: String): String? =
        firstOrNull { it.startsWith("a=$name:") }?.substring(name.length + 3)

    /** Parse an fmtp param string ("a=1;b=2") into a map. */
    fun fmtpParams(fmtp: String?): Map<String, String> = fmtp
        ?.split(";")
        ?.mapNotNull { val kv = it.split("=", limit = 2); if (kv[0].isBlank()) null else kv[0].trim() to (kv.getOrNull(1) ?: "").trim() }
        ?.toMap() ?: emptyMap()

    /**
     * The ssrc fields are 0 when the offer has none to pick from.
     */
    data class Codecs(
        val opus: Int, val video: Int?, val videoName: String, val videoFmtp: String?, val rtx: Int?,
        val audioSsrc: Long, val videoSsrc: Long, val rtxSsrc: Long,
    )

    /** Pick our codecs and ssrcs from the local offer. */
    fun pickCodecs(localSdp: String, videoName: String = "H264"): Codecs {
        val secs = sections(localSdp)
        // Throws if the offer has no audio section.
        val audio = secs.first { it.kind == "audio" }
        val video = secs.firstOrNull { it.kind == "video" }
        // Falls back to 111 when the audio section has no opus rtpmap.
        val opus = audio.rtpmaps.entries.firstOrNull { it.value.equals("opus", true) }?.key ?: 111

        // Video codec: prefer packetization-mode=1, then baseline 42e01f, then other 42xx profiles.
        val chosen = video?.rtpmaps?.entries
            ?.filter { it.value.equals(videoName, true) }
            ?.map { it.key to fmtpParams(video.fmtps[it.key]) }
            ?.maxByOrNull { (_, p) ->
                var s = 0
                // Scores add up: mode 1 with 42e01f gives 15, mode 1 with 42001f gives 12, and
                // mode 0 with 42e01f gives 5. maxByOrNull keeps the first payload among ties. The
                // result is null with no video section or no codec matching videoName.
                if (p["packetization-mode"] == "1") s += 10
                val profile = p["profile-level-id"]?.lowercase()
                if (profile == "42e01f") s += 5 else if (profile?.startsWith("42") == true) s += 2
                s
            }?.first
        // rtx payload whose apt points at the chosen codec
        val rtx = chosen?.let { c ->
            video!!.rtpmaps.entries.firstOrNull {
                // apt is compared as text against the payload number's decimal form.
                it.value.equals("rtx", true) && fmtpParams(video.fmtps[it.key])["apt"] == c.toString()
            }?.key
        }
        // videoSsrc prefers the FID media ssrc over the first listed ssrc. rtxSsrc comes only from
        // FID and is 0 otherwise.
        return Codecs(
            opus = opus,
            video = chosen,
            videoName = videoName,
            videoFmtp = chosen?.let { video!!.fmtps[it] },
            rtx = rtx,
            audioSsrc = audio.ssrcs.firstOrNull() ?: 0L,
            videoSsrc = video?.fid?.first ?: video?.ssrcs?.firstOrNull() ?: 0L,
            rtxSsrc = video?.fid?.second ?: 0L,
        )
    }

    /** ICE credentials, fingerprint, candidate and address taken from the server's SDP. */
    data class Server(val ufrag: String, val pwd: String, val fingerprint: String, val candidate: String?, val ip: String, val port: Int)

    fun parseServer(sdp: String): Server {
        val lines = sdp.split("\r\n", "\n")
        val conn = lines.firstOrNull { it.startsWith("c=") }?.split(" ")
        val mline = lines.firstOrNull { it.startsWith("m=") }?.split(" ")
        return Server(
            ufrag = lines.attrValue("ice-ufrag") ?: "",
            pwd = lines.attrValue("ice-pwd") ?: "",
            fingerprint = lines.attrValue("fingerprint") ?: "",
            candidate = lines.attrValue("candidate"),
            ip = conn?.getOrNull(2) ?: "127.0.0.1",
            port = mline?.getOrNull(1)?.toIntOrNull() ?: 9,
        )
    }

    /**
     * answer looks these up by section mid, not by user.
     */
    data class Remote(val userId: String, val kind: String, val ssrc: Long, val rtxSsrc: Long)

    /**
     * Build the SDP answer we apply locally. Media sections reference a SUBSET of the local offer's
     * payload types; unwanted sections are `port 0`.
     */
    fun answer(localSdp: String, server: Server, codecs: Codecs, remotes: Map<String, Remote>): String {
        val sections = sections(localSdp)
        // BUNDLE over accepted media sections.
        fun accepted(s: Section) = s.port != 0 && (s.kind == "audio" || (s.kind == "video" && codecs.video != null))
        val bundled = sections.filter { accepted(it) }
        /**
         * BUNDLE lists only accepted mids, in offer order.
         */
        val lines = mutableListOf("v=0", "o=- 1420070400000 0 IN IP4 127.0.0.1", "s=-", "t=0 0",
            "a=group:BUNDLE ${bundled.mapNotNull { it.mid }.joinToString(" ")}", "a=msid-semantic: WMS *")

        /**
         * Every offer section yields exactly one answer section, in the same order, so the m-lines
         * stay aligned with the offer.
         */
        for (section in sections) {
            val isAudio = section.kind == "audio"
            if (!accepted(section)) {
                // Rejected sections echo the offer's payloads, or "0" when there are none, so the
                // m-line stays well-formed.
                lines += "m=${section.kind} 0 UDP/TLS/RTP/SAVPF ${section.payloads.joinToString(" ").ifEmpty { "0" }}"
                lines += "c=IN IP4 0.0.0.0"
                section.mid?.let { lines += "a=mid:$it" }
                lines += "a=inactive"
                continue
            }

            // Audio carries only opus. Video carries the chosen payload plus its rtx when one was
            // found.
            val ourPts = if (isAudio) listOf(codecs.opus) else listOfNotNull(codecs.video, codecs.rtx)
            lines += "m=${section.kind} ${server.port} UDP/TLS/RTP/SAVPF ${ourPts.joinToString(" ")}"
            lines += "c=IN IP4 ${server.ip}"
            lines += "a=rtcp:${server.port}"
            lines += "a=ice-ufrag:${server.ufrag}"
            lines += "a=ice-pwd:${server.pwd}"
            lines += "a=fingerprint:${server.fingerprint}"
            lines += "a=setup:passive"
            section.mid?.let { lines += "a=mid:$it" }

            val remote = section.mid?.let { remotes[it] }
            // With a remote, the result is sendonly unless the offer is inactive. Without one, an
            // offer that sends gets recvonly and anything else gets inactive; for example, a
            // recvonly offer with no remote becomes inactive.
            val dir = if (remote != null) (if (section.direction == "inactive") "inactive" else "sendonly")
            else (if (section.direction == "sendonly" || section.direction == "sendrecv") "recvonly" else "inactive")
            lines += "a=$dir"
            lines += "a=rtcp-mux"

            for (ext in if (isAudio) AUDIO_EXT else VIDEO_EXT) {
                // Each extension reuses the offer's own id and is omitted if the offer lacks it.
                section.extmaps[ext]?.let { lines += "a=extmap:$it $ext" }
            }

            if (isAudio) {
                lines += "a=rtpmap:${codecs.opus} opus/48000/2"
                lines += "a=rtcp-fb:${codecs.opus} transport-cc"
                lines += "a=fmtp:${codecs.opus} minptime=10;useinbandfec=1;usedtx=1"
                lines += "a=maxptime:60"
            } else {
                // Only accepted video sections reach here, and acceptance required codecs.video to
                // be non-null.
                val v = codecs.video!!
                lines += "a=rtpmap:$v ${codecs.videoName}/90000"
                for (fb in listOf("ccm fir", "nack", "nack pli", "goog-remb", "transport-cc")) lines += "a=rtcp-fb:$v $fb"
                if (codecs.videoName.equals("H264", true)) {
                    // This section's own fmtp for v is preferred over the picked one. Missing
                    // values default to 42e01f and packetization-mode 1.
                    val params = fmtpParams(section.fmtps[v] ?: codecs.videoFmtp)
                    val profile = params["profile-level-id"] ?: "42e01f"
                    val pmode = params["packetization-mode"] ?: "1"
                    lines += "a=fmtp:$v x-google-max-bitrate=2500;level-asymmetry-allowed=1;packetization-mode=$pmode;profile-level-id=$profile"
                } else lines += "a=fmtp:$v x-google-max-bitrate=2500"
                // apt ties the rtx payload to v.
                codecs.rtx?.let { rx -> lines += "a=rtpmap:$rx rtx/90000"; lines += "a=fmtp:$rx apt=$v" }
            }

            // Remote stream info (cname/msid) for sendonly sections.
            if (remote != null && dir == "sendonly") {
                val msid = "${remote.userId}-${section.kind}"
                lines += "a=msid:$msid $msid-track"
                // The FID group is written only when a non-zero rtx ssrc exists, and zero ssrcs
                // get no lines.
                if (remote.rtxSsrc != 0L) lines += "a=ssrc-group:FID ${remote.ssrc} ${remote.rtxSsrc}"
                listOf(remote.ssrc, remote.rtxSsrc).filter { it != 0L }.forEach { s ->
                    lines += "a=ssrc:$s cname:${remote.userId}"
                    lines += "a=ssrc:$s msid:$msid $msid-track"
                }
            }

            // The same server candidate is repeated in every accepted section.
            server.candidate?.let { lines += "a=candidate:$it" }
            lines += "a=end-of-candidates"
        }
        /**
         * Lines are joined with CRLF, and the last line also ends with CRLF.
         */
        return lines.joinToString("\r\n") + "\r\n"
    }
}
