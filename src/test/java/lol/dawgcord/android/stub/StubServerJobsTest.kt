/*
 * Exercises the app's RestClient and Gateway directly against an in-process StubServer, with no UI
 * involved. Each test starts a fresh server in setUp, publishes its address as the dawgcord.server
 * system property, and creates two accounts. Tests then call REST methods, parse the results with
 * the app's model parsers, and compare them with expected values. Only the gateway test opens a
 * Gateway. tearDown disconnects it and waits for the DISCONNECTED state before shutting down the
 * server, the OkHttp threads and the property.
 */
package lol.dawgcord.android.stub

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.ApiException
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Gateway
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Instance
import lol.dawgcord.android.data.LoginResult
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.RestClient
import lol.dawgcord.android.data.User
import lol.dawgcord.android.data.obj
import lol.dawgcord.stub.StubServer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The user jobs, run through the app's own RestClient and Gateway against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StubServerJobsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server and accounts.
     */
    private val server = StubServer()
    private val http = OkHttpClient()
    /**
     * Set only by the gateway test; tearDown skips the disconnect when it is null.
     */
    private var gateway: Gateway? = null
    private lateinit var alice: RestClient
    private lateinit var bob: RestClient
    private lateinit var bobToken: String

    @Before fun setUp() {
        // start() returns the address, which is published before any client or gateway is made.
        System.setProperty("dawgcord.server", server.start())
        alice = client(server.createAccount("alice", "password1"))
        // bob's raw token is kept because Gateway.connect takes a token rather than a RestClient.
        bobToken = server.createAccount("bob", "password2")
        bob = client(bobToken)
    }

    @After fun tearDown() {
        // Disconnect first and wait for it, so the server's close can't start a reconnect loop.
        gateway?.let { gw -> gw.disconnect(); runBlocking { withTimeout(5_000) { gw.eventFlow.first { it == Gateway.Event.StateChanged(Gateway.State.DISCONNECTED) } } } }
        server.shutdown()
        // Shuts the OkHttp executor and evicts pooled connections, so no threads or sockets
        // outlive the test.
        http.dispatcher.executorService.shutdown(); http.connectionPool.evictAll()
        System.clearProperty("dawgcord.server")
    }

    /**
     * With a null token the client makes anonymous calls, as register and login need.
     */
    private fun client(token: String? = null) = RestClient(http).apply { this.token = token }
    /**
     * The !! makes an unparseable user fail the test at once.
     */
    private suspend fun RestClient.me() = User.parse(meRaw())!!
    /**
     * Entries that do not parse as a Message are silently dropped.
     */
    private suspend fun RestClient.history(channelId: String) = messages(channelId).mapNotNull { Message.parse(it) }

    @Test fun registerAndLogin() = runBlocking {
        val anon = client()
        // register returns the new account's token, which is tried at once through a fresh client.
        val token = anon.register(buildJsonObject { put("username", "carol"); put("password", "hunter22"); put("consent", true) })
        assertEquals("carol", client(token).me().username)
        // The cast throws ClassCastException if login answers with any other LoginResult.
        val login = anon.login("carol", "hunter22") as LoginResult.Success
        assertEquals("carol", client(login.token).me().username)
        // A wrong password must throw ApiException; if nothing is thrown, the null result fails
        // the cast instead.
        val e = runCatching { anon.login("carol", "wrong") }.exceptionOrNull() as ApiException
        assertEquals(400, e.status)
        assertEquals("Login or password is invalid.", e.message)
    }

    @Test fun createGuildAndChannel() = runBlocking {
        val g = Guild.parse(alice.createGuild("Dog Park", null))!!
        assertEquals("Dog Park", g.name)
        assertEquals(alice.me().id, g.ownerId)
        // A new guild comes with a text channel named "general".
        assertTrue(g.channels.any { it.name == "general" && it.type == Channel.TEXT })
        val c = alice.createChannel(g.id, buildJsonObject { put("name", "barks"); put("type", 0); put("topic", "woof") })!!
        assertEquals(listOf("barks", "woof", g.id), listOf(c.name, c.topic, c.guildId))
        assertTrue(alice.guildChannels(g.id).any { it.id == c.id })
        // alice belongs only to the guild made in this test.
        assertEquals(listOf("Dog Park"), alice.myGuilds().map { it.name })
    }

    @Test fun sendEditReactDeleteMessage() = runBlocking {
        val g = Guild.parse(alice.createGuild("Dog Park", null))!!
        val cid = g.channels.first { it.name == "general" }.id
        val m = Message.parse(alice.sendMessage(cid, buildJsonObject { put("content", "hello") }, emptyList()))!!
        assertEquals(listOf("hello", "alice", cid), listOf(m.content, m.author.username, m.channelId))
        val edited = Message.parse(alice.editMessage(cid, m.id, buildJsonObject { put("content", "hello, edited") })!!)!!
        assertEquals("hello, edited", edited.content)
        assertNotNull(edited.editedTimestamp)
        // A null emoji id with a Unicode name adds a plain emoji reaction.
        alice.setReaction(cid, m.id, null, "👍", add = true)
        val r = alice.history(cid).single { it.id == m.id }.reactions.single()
        // After one reaction by alice herself: count 1 and me true.
        assertEquals(listOf("👍", 1, true), listOf(r.emojiName, r.count, r.me))
        assertEquals(listOf("alice"), alice.reactionUsers(cid, m.id, null, "👍").map { it.username })
        alice.setReaction(cid, m.id, null, "👍", add = false)
        assertTrue(alice.history(cid).single { it.id == m.id }.reactions.isEmpty())
        alice.deleteMessage(cid, m.id)
        assertTrue(alice.history(cid).none { it.id == m.id })
    }

    @Test fun friendRequestAndDm() = runBlocking {
        val a = alice.me(); val b = bob.me()
        alice.sendFriendRequest("@bob")
        // The relationship types run 4 for the sender and 3 for the receiver after the request,
        // then 1 for both once bob accepts.
        assertEquals(listOf(b.id to 4), alice.relationships().map { it.userId to it.type })
        val incoming = bob.relationships().single()
        assertEquals(listOf(a.id, 3, "alice"), listOf(incoming.userId, incoming.type, incoming.user?.username))
        bob.addFriend(a.id)
        assertEquals(listOf(1), alice.relationships().map { it.type })
        assertEquals(listOf(1), bob.relationships().map { it.type })

        val dm = alice.openDm(listOf(b.id))!!
        assertEquals(Channel.DM, dm.type)
        assertEquals(listOf("bob"), dm.recipients.map { it.username })
        alice.sendMessage(dm.id, buildJsonObject { put("content", "psst") }, emptyList())
        // bob's DM list must show the channel with alice as recipient after her message.
        assertEquals(listOf("alice"), bob.dmChannels().single { it.id == dm.id }.recipients.map { it.username })
        assertEquals(listOf("psst" to "alice"), bob.history(dm.id).map { it.content to it.author.username })
    }

    @Test fun gatewayDeliversMessageCreate() = runBlocking {
        val gw = Gateway(http).also { gateway = it }
        gw.connect(Instance.endpoints.gateway, bobToken)
        // Waits up to 10 s for READY; the cast holds because the filter only accepts Dispatch
        // events.
        val ready = withTimeout(10_000) { gw.eventFlow.first { it is Gateway.Event.Dispatch && it.type == "READY" } as Gateway.Event.Dispatch }
        assertEquals("bob", User.parse(ready.data.obj("user"))?.username)
        // The DM and message are made only after READY, so the MESSAGE_CREATE is sent while the
        // socket is up.
        val dm = alice.openDm(listOf(bob.me().id))!!
        alice.sendMessage(dm.id, buildJsonObject { put("content", "ring ring") }, emptyList())
        val ev = withTimeout(10_000) {
            gw.eventFlow.first { it is Gateway.Event.Dispatch && it.type == "MESSAGE_CREATE" } as Gateway.Event.Dispatch
        }
        val m = Message.parse(ev.data)!!
        assertEquals(listOf("ring ring", "alice", dm.id), listOf(m.content, m.author.username, m.channelId))
    }
}
