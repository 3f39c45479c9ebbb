/*
 * Checks three rules of DemoApi against a loopback HttpServer. The server answers every path with
 * the status and body held in two fields, which each test sets before calling.
 */
package app.ralnotor.demo

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** DemoApi's own rules, against a local HTTP server that answers each request with the reply set here. */
class DemoApiTest {
    private var status = 200
    private var reply = ""
    /**
     * Port 0 lets the system pick a free port, which api reads back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            exchange.use {
                val bytes = reply.toByteArray()
                // A length of -1 tells HttpServer that no body follows, as an empty reply needs.
                it.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                it.responseBody.write(bytes)
            }
        }
        start()
    }
    private val api = DemoApi("http://127.0.0.1:${server.address.port}")

    @After fun stop() = server.stop(0)

    private fun failure(status: Int, reply: String): String? {
        this.status = status
        this.reply = reply
        // ready() only serves to send a request; assertThrows returns the exception so that its
        // message can be compared.
        return assertThrows(IllegalStateException::class.java) { api.ready() }.message
    }

    @Test fun errorMessageIsDetailThenTitleThenStatus() {
        assertEquals("Too far", failure(422, """{"title":"Declined","detail":"Too far"}"""))
        // A blank detail falls back to the title, and with an empty body only the status is left.
        assertEquals("Declined", failure(422, """{"title":"Declined","detail":""}"""))
        assertEquals("Request failed (503)", failure(503, ""))
    }

    @Test fun missingDemoUsdcBalanceThrows() {
        reply = """{"items":[{"assetId":"OTHER","availableUnits":"1","reservedUnits":"0","decimals":6}]}"""
        assertEquals("DEMO_USDC balance is missing", assertThrows(IllegalStateException::class.java) { api.balance("u") }.message)
    }

    @Test fun activityTitleFallsBackToKind() {
        // A title of one space counts as blank, so the title falls back to kind.
        reply = """{"items":[{"kind":"deposit","title":" ","status":"completed","primaryAmount":{"units":"5","decimals":6}}]}"""
        assertEquals(listOf(DemoActivity("deposit", "deposit", "completed", "5", 6)), api.activity("u"))
    }
}
