/*
 * Checks RestClient against an OkHttp interceptor that records each request and answers with
 * whatever status and body the test chose, so no socket is opened. setUp sets the dawgcord.server
 * system property before it builds the client, and tearDown clears it so later tests don't inherit
 * the address. Each test sets status and body first, then calls a RestClient method and checks
 * either the recorded request or the ApiException thrown.
 */
package lol.dawgcord.android.data

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Requests go to the configured server with the token; failures reach the UI as ApiException. */
// RestClient needs only android.os.Build: a plain Application keeps the app's start out of it.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RestClientTest {
    /**
     * Every request the interceptor saw, in call order; assertions read the last one.
     */
    private val seen = mutableListOf<Request>()
    /**
     * status and body are read when each response is built, so changing them between calls changes
     * the next answer.
     */
    private var status = 200
    private var body = "{}"
    private lateinit var rest: RestClient

    @Before fun setUp() {
        // Set before RestClient is constructed; the first test's URL assertion shows the client
        // builds its URLs from this base.
        System.setProperty("dawgcord.server", "http://127.0.0.1:9")
        // Answers every call itself, so nothing leaves the process.
        val http = OkHttpClient.Builder().addInterceptor { chain ->
            seen += chain.request()
            // Response.Builder.build rejects a response with no protocol or message, so both are
            // filled in even though no test reads them.
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(status).message("x")
                .body(body.toResponseBody("application/json".toMediaType())).build()
        }.build()
        // The token is set directly rather than through login, so every test starts out
        // authenticated.
        rest = RestClient(http).apply { token = "tok" }
    }

    @After fun tearDown() { System.clearProperty("dawgcord.server") }

    /**
     * If the block returns normally, the cast of null fails and so does the test; any other
     * exception type fails the cast the same way.
     */
    private fun failure(block: suspend () -> Unit): ApiException =
        runCatching { runBlocking { block() } }.exceptionOrNull() as ApiException

    @Test fun sendsTokenOnlyToTheConfiguredServer() = runBlocking {
        body = """{"id":"1","username":"rex"}"""
        assertEquals("rex", rest.meRaw().str("username"))
        assertEquals("http://127.0.0.1:9/api/v9/users/@me", seen.last().url.toString())
        assertEquals("tok", seen.last().header("Authorization"))
        rest.get("http://127.0.0.1:9/api/v9/x")
        assertEquals("tok", seen.last().header("Authorization"))
        // Each URL differs from the configured origin by host, port or scheme only, and none of
        // them may receive the token.
        for (other in listOf("http://evil.example/x", "http://127.0.0.1:10/x", "https://127.0.0.1:9/x")) {
            rest.get(other)
            assertNull(other, seen.last().header("Authorization"))
        }
        assertTrue(rest.isInstanceUrl("http://127.0.0.1:9/attachments/a.png"))
    }

    @Test fun loginReturnsTokenOrMfaTicket() = runBlocking {
        body = """{"token":"t1"}"""
        assertEquals(LoginResult.Success("t1"), rest.login("a@b.c", "pw"))
        // Login carries no Authorization header even though the client already holds a token.
        assertNull(seen.last().header("Authorization"))
        body = """{"ticket":"tk","totp":true,"sms":true}"""
        // Only methods whose flag is true are listed, in the order the body gives them.
        assertEquals(LoginResult.NeedsMfa("tk", listOf("totp", "sms")), rest.login("a@b.c", "pw"))
    }

    @Test fun mapsErrorsToApiException() {
        status = 400
        // Nested errors are flattened into dotted paths, so user → email → _errors becomes
        // "user.email". The nested message becomes e.message, while the top-level message stays in
        // apiMessage.
        body = """{"message":"Invalid Form Body","code":50035,"errors":{"user":{"email":{"_errors":[{"code":"X","message":"Email is taken"}]}}}}"""
        var e = failure { rest.updateMe(buildJsonObject { put("email", "a@b.c") }) }
        assertEquals(400, e.status)
        assertEquals(50035, e.apiCode)
        assertEquals("Invalid Form Body", e.apiMessage)
        assertEquals("Email is taken", e.message)
        assertEquals(mapOf("user.email" to "Email is taken"), e.fieldErrors)

        status = 401; body = """{"message":"401: Unauthorized","code":0}"""
        e = failure { rest.meRaw() }
        assertEquals(401, e.status)
        assertEquals("401: Unauthorized", e.message)

        // This body has no message, so needsCaptcha is set and a fixed prompt takes the place of
        // the message.
        status = 400; body = """{"captcha_key":["captcha-required"],"captcha_sitekey":"k"}"""
        e = failure { rest.login("a", "b") }
        assertTrue(e.needsCaptcha)
        assertEquals("Please complete the verification.", e.message)

        status = 429; body = """{"message":"You are being rate limited.","retry_after":2}"""
        // For a 429 the message starts with "Slow down!", whatever the server's own text says.
        assertTrue(failure { rest.meRaw() }.message!!.startsWith("Slow down!"))

        // A body that isn't JSON leaves e.body null, and the message falls back to "Server error
        // (" plus the status.
        status = 502; body = "<html>bad gateway</html>"
        e = failure { rest.meRaw() }
        assertEquals(502, e.status)
        assertEquals("Server error (502)", e.message)
        assertNull(e.body as JsonObject?)
    }
}
