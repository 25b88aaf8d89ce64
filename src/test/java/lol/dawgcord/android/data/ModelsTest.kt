/*
 * Feeds hand-written server JSON through the model parsers, then checks permission results against
 * a shared guild fixture and URLs built from a configured server address. The guild field holds
 * three roles, one text channel with everyone, role and member overwrites, and a thread under that
 * channel; the parsing and permission tests both reuse it. The server address comes from the
 * dawgcord.server system property, which one test sets and the After method clears.
 */
package lol.dawgcord.android.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Parsing of what the server sends, permission computation and the URLs built from endpoints. */
class ModelsTest {
    private fun json(s: String): JsonObject = Json.parseToJsonElement(s).jsonObject

    /**
     * The overwrite types appear both as a number and as strings, so both forms get parsed; the !!
     * means a parse failure breaks every test when the class is constructed.
     */
    private val guild = Guild.parse(json("""{"id":"g","name":"Dogs","owner_id":"owner",
        "roles":[{"id":"g","name":"@everyone","permissions":"3072","position":0},
                 {"id":"mod","name":"Mod","permissions":"8192","position":2,"colors":{"primary_color":255,"secondary_color":65280}},
                 {"id":"admin","name":"Admin","permissions":"8","position":3}],
        "channels":[{"id":"c","type":0,"name":"general","permission_overwrites":[
                 {"id":"g","type":0,"allow":"0","deny":"2048"},
                 {"id":"mod","type":"role","allow":"2048","deny":"0"},
                 {"id":"muted","type":"member","allow":"0","deny":"1024"}]},
                 {"id":"t","type":11,"parent_id":"c","name":"thread"}]}"""))!!

    /**
     * Cleared after each test, so the default-address assertion does not depend on the order the
     * tests run in.
     */
    @After fun clearServer() { System.clearProperty("dawgcord.server") }

    @Test fun parsesMessageWithAuthorMemberReplyAndFlags() {
        val m = Message.parse(json("""{"id":"2","channel_id":"c","guild_id":"g","content":"hi **there**",
            "author":{"id":"u1","username":"rex","global_name":"Rex"},"member":{"nick":"Rexy","roles":["mod"]},
            "flags":"4096","type":19,"attachments":[{"url":"https://cdn/x/SPOILER_a.png?s=1","size":12}],
            "mentions":[{"id":"u2","username":"fido"}],"reactions":[{"emoji":{"name":"👍"},"count":2,"me":true}],
            "referenced_message":{"id":"1","author":{"id":"u2","username":"fido"},"content":"yo"}}"""))!!
        assertEquals("hi **there**", m.content)
        // The member's nick is chosen over the author's global name and username.
        assertEquals("Rexy", m.authorName)
        assertEquals(listOf("mod"), m.memberRoles)
        assertEquals(4096L, m.flags)
        assertEquals("yo", m.referenced?.content)
        // The filename is the URL's last path segment without its query, and its SPOILER_ prefix
        // is what the spoiler flag is expected to follow.
        assertEquals("SPOILER_a.png", m.attachments.single().filename)
        assertTrue(m.attachments.single().spoiler)
        assertEquals("fido", m.mentions.single().username)
        assertEquals(2, m.reactions.single().count)
        // A message without an author parses to null, not to a message with an empty author.
        assertNull(Message.parse(json("""{"id":"3","content":"no author"}""")))
    }

    @Test fun parsesGuildRolesAndChannels() {
        assertEquals("Dogs", guild.name)
        assertEquals(3072L, guild.everyoneRole?.permissions)
        val mod = guild.roles.first { it.id == "mod" }
        // Role colors are read from the nested colors object, primary and secondary.
        assertEquals(255, mod.color)
        assertEquals(65280, mod.secondaryColor)
        assertTrue(guild.roles.first { it.id == "admin" }.isAdmin)
        val c = guild.channels.first { it.id == "c" }
        // Numeric 0 and "role" both map to type 0, and "member" maps to 1.
        assertEquals(listOf(0, 0, 1), c.overwrites.map { it.type })
        assertEquals(2048L, c.overwrites[0].deny)
        assertTrue(guild.channels.first { it.id == "t" }.isThread)
        val dm = Channel.parse(json("""{"id":"d","type":1,"recipient_ids":["u9"]}"""), null,
            mapOf("u9" to User("u9", "bo", null, null)))!!
        assertTrue(dm.isDm)
        assertEquals("bo", dm.recipients.single().username)
    }

    @Test fun computesChannelPermissions() {
        val c = guild.channels.first { it.id == "c" }
        // With no roles, the fixture's overwrites leave view but not send; the mod role adds send
        // and manage messages.
        val plain = Perm.channel(guild, c, "u", emptyList())
        assertTrue(Perm.has(plain, Perm.VIEW_CHANNEL))
        assertFalse(Perm.has(plain, Perm.SEND_MESSAGES))
        assertTrue(Perm.has(Perm.channel(guild, c, "u", listOf("mod")), Perm.SEND_MESSAGES or Perm.MANAGE_MESSAGES))
        // The member overwrite for the id muted brings that user's result down to 0.
        assertEquals(0L, Perm.channel(guild, c, "muted", emptyList()))
        // The admin role and the guild owner both get Perm.ALL, whatever the channel's overwrites
        // say.
        assertEquals(Perm.ALL, Perm.channel(guild, c, "u", listOf("admin")))
        assertEquals(Perm.ALL, Perm.channel(guild, c, "owner", emptyList()))
        // A timeout takes send away even from a mod.
        assertFalse(Perm.has(Perm.channel(guild, c, "u", listOf("mod"), timedOut = true), Perm.SEND_MESSAGES))
        // A thread follows its parent's overwrites.
        assertFalse(Perm.has(Perm.channel(guild, guild.channels.first { it.id == "t" }, "muted", emptyList()), Perm.VIEW_CHANNEL))
    }

    @Test fun buildsUrlsFromTheConfiguredServer() {
        // With no property set, the built-in default server is used.
        assertEquals("https://api.chat.example/api/v9", Instance.endpoints.api)
        System.setProperty("dawgcord.server", "http://127.0.0.1:8080/")
        val e = Instance.endpoints
        // The trailing slash is dropped, the gateway URL swaps http for ws, and the other two
        // endpoints are the bare base.
        assertEquals(Endpoints("http://127.0.0.1:8080/api/v9", "ws://127.0.0.1:8080", "http://127.0.0.1:8080", "http://127.0.0.1:8080"), e)
        val u = User("80812345678901248", "rex", null, "a_abc")
        assertEquals("http://127.0.0.1:8080/avatars/80812345678901248/a_abc.gif?size=80", e.avatar(u))
        assertEquals("http://127.0.0.1:8080/avatars/80812345678901248/a_abc.png?size=80", e.avatar(u, animate = false))
        // Without an avatar hash, the default avatar index is the user id shifted right 22 bits,
        // modulo 6.
        assertEquals("http://127.0.0.1:8080/embed/avatars/${(80812345678901248L shr 22) % 6}.png", e.avatar(u.copy(avatar = null)))
        assertEquals("http://127.0.0.1:8080/invite/abc", e.invite("abc"))
        assertEquals("http://127.0.0.1:8080/channels/@me/c/m", e.messageLink(null, "c", "m"))
        assertEquals("http://127.0.0.1:8080/stickers/s.json", e.sticker(Sticker("s", "dog", 3)))
    }
}
