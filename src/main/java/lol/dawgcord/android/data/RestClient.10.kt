package lol.dawgcord.android.data

import java.io.IOException
import java.net.URLEncoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class RestClient : E2eeApi {
    companion object {

    }

    suspend fun deleteWebhook(id: String) {
        call("DELETE", "/webhooks/$id")
    }

    suspend fun editWebhook(id: String, body: JsonObject): JsonObject = obj("PATCH", "/webhooks/$id", body)

    suspend fun send(
        method: String,
        path: String,
        body: JsonElement? = null,
        headers: Map<String, String> = emptyMap(),
    ): JsonElement = call(method, path, body?.let { jsonBody(it) }, headers = headers)

    suspend fun getList(path: String): List<JsonObject> = list(path)

    suspend fun uploadSticker(
        guildId: String,
        name: String,
        tags: String,
        description: String,
        file: UploadFile,
    ): JsonObject {
        val req = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("name", name)
            .addFormDataPart("tags", tags)
            .addFormDataPart("description", description)
            .addFormDataPart("file", file.name, file.bytes.toRequestBody(file.mime.toMediaTypeOrNull()))
            .build()
        // A reply that isn't a JSON object raises an error even though the sticker already exists,
        // so retrying would add it twice.
        return call("POST", "/guilds/$guildId/stickers", req) as? JsonObject
            ?: throw IOException("The sticker was added, but the server's reply was unreadable")
    }

    suspend fun messages(
        channelId: String, before: String? = null, after: String? = null, around: String? = null, limit: Int = 50,
    ): List<JsonObject> {
        // limit is always sent, and each cursor is added only when non-null. For example,
        // before="123" gives ?limit=50&before=123.
        val q = "?limit=$limit" +
            (before?.let { "&before=$it" } ?: "") +
            (after?.let { "&after=$it" } ?: "") +
            (around?.let { "&around=$it" } ?: "")
        return list("/channels/$channelId/messages$q")
    }

    suspend fun pins(channelId: String): List<JsonObject> = list("/channels/$channelId/pins")

    // GET /guilds/{id}/messages/search, or /channels/{id}/messages/search when there is no guild.
    // Builds the query from caller-supplied params.
    suspend fun searchRaw(guildId: String?, channelId: String?, params: List<Pair<String, String>>): JsonObject {
        // Only the values are URL-encoded and keys go in as given. For example, ("content", "a b")
        // becomes content=a+b, because URLEncoder writes a space as +.
        val q = params.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }
        return if (guildId != null) {
            // On the guild route the channel filter goes in the query. On the channel route the
            // channel is already in the path.
            val ch = channelId?.let { "&channel_id=$it" } ?: ""
            obj("GET", "/guilds/$guildId/messages/search?$q$ch")
        } else {
            obj("GET", "/channels/$channelId/messages/search?$q")
        }
    }

    suspend fun searchMessages(guildId: String?, channelId: String?, query: String, offset: Int = 0): JsonObject {
        val q = URLEncoder.encode(query, "UTF-8")
        return if (guildId != null) {
            val ch = channelId?.let { "&channel_id=$it" } ?: ""
            obj("GET", "/guilds/$guildId/messages/search?content=$q&offset=$offset$ch")
        } else {
            obj("GET", "/channels/$channelId/messages/search?content=$q&offset=$offset")
        }
    }

    suspend fun sendMessage(
        channelId: String,
        payload: JsonObject,
        files: List<UploadFile>,
        fileNames: List<String>? = null,
        fileType: String? = null,
    ): JsonObject {
        val body: RequestBody =
            if (files.isEmpty()) {
                // Without files the payload is sent unchanged, including any attachments it
                // carries.
                jsonBody(payload)
            } else {
                // multipart/form-data: a payload_json part carries the payload fields and
                // the per-file attachment metadata, and each raw file goes in a files[idx] part.
                val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)
                val payloadJson =
                    buildJsonObject {
                        // The payload's own attachments entry is dropped because the array built
                        // below replaces it, and a JSON object can't carry the key twice.
                        payload.forEach { (key, value) -> if (key != "attachments") put(key, value) }
                        putJsonArray("attachments") {
                            files.forEachIndexed { idx, upload ->
                                addJsonObject {
                                    // The numeric id must equal the index in the matching
                                    // files[idx] part, so both loops walk the same list in the
                                    // same order.
                                    put("id", idx)
                                    // This name expression is repeated for the files[idx] part,
                                    // and the two must stay identical. With no name override, a
                                    // spoiler upload named cat.png goes out as SPOILER_cat.png.
                                    put("filename", fileNames?.getOrNull(idx) ?: if (upload.spoiler) "SPOILER_${upload.name}" else upload.name)
                                    // Without a fileType override, each attachment also carries its
                                    // duration, waveform and non-blank description.
                                    if (fileType == null) {
                                        upload.durationSecs?.let { put("duration_secs", it) }
                                        upload.waveform?.let { put("waveform", it) }
                                        upload.description?.takeIf { it.isNotBlank() }?.let { put("description", it) }
                                    }
                                }
                            }
                        }
                    }
                multipart.addFormDataPart("payload_json", payloadJson.toString())
                files.forEachIndexed { idx, upload ->
                    multipart.addFormDataPart(
                        "files[$idx]",
                        fileNames?.getOrNull(idx) ?: (if (upload.spoiler) "SPOILER_${upload.name}" else upload.name),
                        upload.bytes.toRequestBody((fileType ?: upload.mime).toMediaTypeOrNull()),
                    )
                }
                multipart.build()
            }
        return call("POST", "/channels/$channelId/messages", body) as? JsonObject
            ?: throw IOException("Message sent, but the server's reply was unreadable")
    }

    // Asks the server for an upload URL per file in one POST to /channels/{channel}/attachments,
    // PUTs each file to its URL, and returns the upload_filename values in file order.
    suspend fun uploadCloudAttachments(
        channelId: String,
        files: List<UploadFile>,
    ): List<String> {
        // An empty list returns at once, without a request to the server.
        if (files.isEmpty()) return emptyList()
        val request =
            buildJsonObject {
                putJsonArray("files") {
                    files.forEachIndexed { i, f ->
                        addJsonObject {
                            put("id", i.toString())
                            put("filename", f.name)
                            put("file_size", f.bytes.size)
                        }
                    }
                }
            }
        val response = obj("POST", "/channels/$channelId/attachments", request)
        // Replies are matched by the string ids sent in the request, so the reply order doesn't
        // matter. If an id appears twice, associateBy keeps the last entry.
        val byId = response.arr("attachments")?.objects().orEmpty().associateBy { it.str("id") }
        val filenames = mutableListOf<String>()
        // Files are PUT one at a time, so a throw on a later file leaves the earlier files already
        // uploaded.
        for (i in files.indices) {
            val upload = byId[i.toString()] ?: throw IOException("The server didn't make room for ${files[i].name}")
            val uploadUrl = upload.str("upload_url") ?: throw IOException("The server didn't make room for ${files[i].name}")
            call("PUT", uploadUrl, files[i].bytes.toRequestBody(files[i].mime.toMediaTypeOrNull()))
            filenames += upload.str("upload_filename") ?: throw IOException("The server didn't make room for ${files[i].name}")
        }
        return filenames
    }

    suspend fun votePoll(channelId: String, messageId: String, answerIds: List<Int>) {
        val body = buildJsonObject {
            putJsonArray("answer_ids") {
                // Answer ids go out as JSON strings, not numbers.
                for (id in answerIds) add(id.toString())
            }
        }
        call("PUT", "/channels/$channelId/polls/$messageId/answers/@me", jsonBody(body))
    }
}
