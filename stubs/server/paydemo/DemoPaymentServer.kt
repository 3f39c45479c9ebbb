// Stand-in for the demo payment server at https://paydemo.example/api, which cannot be had here: a
// small working replacement written from DemoApi's calls alone. It keeps demo users, balances,
// QR resolutions, quotes and payments in memory and does the real work on them. It answers as
// paydemo.example on 127.0.0.1:443 with a self-signed certificate; tools/prepare-android.sh makes
// the certificate and a hosts file, and surefire's argLine points the JVM at both.
package paydemo

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyStore
import java.util.UUID
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

class DemoPaymentServer private constructor(private val server: HttpsServer) {
    private class Account(var availableUnits: BigInteger, val activity: MutableList<JSONObject> = mutableListOf())
    private class Quote(val userId: String, val merchant: String, val amountUnits: BigInteger, val feeUnits: BigInteger) {
        val debitUnits: BigInteger get() = amountUnits + feeUnits
        var payment: JSONObject? = null
    }
    private class Failure(val status: Int, val title: String, val detail: String) : Exception(detail)

    private val accounts = mutableMapOf<String, Account>()
    private val resolutions = mutableMapOf<String, Pair<String, BigInteger>>()
    private val quotes = mutableMapOf<String, Quote>()
    private val payments = mutableMapOf<String, JSONObject>()

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) = exchange.use {
        val (status, body) = try {
            synchronized(this) { route(exchange) }
        } catch (failure: Failure) {
            failure.status to JSONObject().put("title", failure.title).put("detail", failure.detail)
        } catch (error: org.json.JSONException) {
            400 to JSONObject().put("title", "Bad request").put("detail", error.message)
        }
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(exchange: HttpExchange): Pair<Int, JSONObject> {
        val path = exchange.requestURI.path.removePrefix("/api")
        val request = exchange.requestBody.readBytes().toString(Charsets.UTF_8).ifBlank { "{}" }.let(::JSONObject)
        return when (exchange.requestMethod to path) {
            "GET" to "/health/ready" -> 200 to JSONObject().put("status", "ready")
            "POST" to "/v1/demo/session" -> 201 to createSession()
            "GET" to "/v1/balances" -> 200 to balances(user(exchange))
            "GET" to "/v1/transactions" -> 200 to JSONObject().put("items", JSONArray(user(exchange).activity.reversed()))
            "POST" to "/v1/qr/resolve" -> 201 to resolve(userId(exchange), request.getString("rawPayload"))
            "POST" to "/v1/quotes" -> 201 to quote(userId(exchange), request.getString("qrResolutionId"))
            "POST" to "/v1/payments" -> 201 to pay(userId(exchange), request.getString("quoteId"), exchange.requestHeaders.getFirst("Idempotency-Key"))
            else -> throw Failure(404, "Not found", "${exchange.requestMethod} $path is not part of the demo API.")
        }
    }

    private fun createSession(): JSONObject {
        val userId = "demo-${UUID.randomUUID()}"
        accounts[userId] = Account(OPENING_UNITS).apply { activity += item("deposit", "Opening demo balance", OPENING_UNITS) }
        return JSONObject().put("userId", userId).put(
            "exampleQrs",
            JSONObject()
                .put("success", qr("Corner Coffee Demo", BigInteger.valueOf(12_500_000)))
                // Priced over the opening balance, so paying it is refused.
                .put("failure", qr("Harbor Electronics Demo", BigInteger.valueOf(250_000_000))),
        )
    }

    private fun balances(account: Account) = JSONObject().put(
        "items",
        JSONArray().put(
            JSONObject().put("assetId", ASSET).put("availableUnits", account.availableUnits.toString())
                .put("reservedUnits", "0").put("decimals", DECIMALS),
        ),
    )

    private fun resolve(userId: String, rawPayload: String): JSONObject {
        val query = rawPayload.takeIf { it.startsWith(QR_PREFIX) }?.removePrefix(QR_PREFIX)?.split('&')
            ?.associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }.orEmpty()
        val merchant = query["merchant"]?.takeIf { it.isNotBlank() }
        val amount = query["amount"]?.toBigIntegerOrNull()?.takeIf { it.signum() > 0 }
        if (merchant == null || amount == null) throw Failure(422, "Unreadable QR", "This QR code is not a demo payment code.")
        val id = "qr-${UUID.randomUUID()}"
        resolutions[id] = merchant to amount
        return JSONObject().put("id", id).put("merchant", JSONObject().put("displayName", merchant)).put("amount", money(amount))
    }

    private fun quote(userId: String, resolutionId: String): JSONObject {
        val (merchant, amount) = resolutions[resolutionId] ?: throw Failure(404, "Unknown QR", "Resolve the QR code again.")
        // The fee is 1% of the amount, rounded up to whole units.
        val fee = (amount + BigInteger.valueOf(99)) / BigInteger.valueOf(100)
        val id = "quote-${UUID.randomUUID()}"
        val quote = Quote(userId, merchant, amount, fee).also { quotes[id] = it }
        return JSONObject().put("id", id).put("merchant", JSONObject().put("displayName", merchant))
            .put("debit", money(quote.debitUnits)).put("fee", money(fee))
    }

    private fun pay(userId: String, quoteId: String, idempotencyKey: String?): JSONObject {
        idempotencyKey?.let { payments[it] }?.let { return it }
        val quote = quotes[quoteId]?.takeIf { it.userId == userId } ?: throw Failure(404, "Unknown quote", "Prepare the payment again.")
        if (quote.payment != null) throw Failure(409, "Quote already paid", "This quote has already been paid.")
        val account = accounts.getValue(userId)
        if (quote.debitUnits > account.availableUnits) {
            throw Failure(422, "Payment declined", "Insufficient $ASSET balance for this payment.")
        }
        account.availableUnits -= quote.debitUnits
        account.activity += item("payment", quote.merchant, quote.debitUnits)
        val payment = JSONObject().put("id", "pay-${UUID.randomUUID()}").put("status", "completed")
            .put("merchant", JSONObject().put("displayName", quote.merchant)).put("debit", money(quote.debitUnits))
        quote.payment = payment
        idempotencyKey?.let { payments[it] = payment }
        return payment
    }

    private fun userId(exchange: HttpExchange): String = exchange.requestHeaders.getFirst("X-Demo-User-ID")
        ?.takeIf { it in accounts } ?: throw Failure(404, "Unknown demo user", "Create a demo session first.")

    private fun user(exchange: HttpExchange) = accounts.getValue(userId(exchange))

    private fun item(kind: String, title: String, units: BigInteger) =
        JSONObject().put("kind", kind).put("title", title).put("status", "completed").put("primaryAmount", money(units))

    private fun money(units: BigInteger) = JSONObject().put("assetId", ASSET).put("units", units.toString()).put("decimals", DECIMALS)

    companion object {
        private const val ASSET = "DEMO_USDC"
        private const val DECIMALS = 6
        private const val QR_PREFIX = "paydemo:v1?"
        private val OPENING_UNITS = BigInteger.valueOf(100_000_000)

        /** A payload in this server's QR format: a merchant and an amount in DEMO_USDC units. */
        fun qr(merchant: String, units: BigInteger) = "${QR_PREFIX}merchant=${URLEncoder.encode(merchant, "UTF-8")}&amount=$units"

        /** Serves on 127.0.0.1:[port] with the key store that the demo.server.* system properties name. */
        fun start(port: Int = 443): DemoPaymentServer {
            val password = System.getProperty("demo.server.password").toCharArray()
            val keys = KeyStore.getInstance("PKCS12").apply {
                File(System.getProperty("demo.server.keyStore")).inputStream().use { load(it, password) }
            }
            val context = SSLContext.getInstance("TLS").apply {
                init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }.keyManagers, null, null)
            }
            val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            server.httpsConfigurator = HttpsConfigurator(context)
            return DemoPaymentServer(server).also { demo ->
                server.createContext("/api") { demo.handle(it) }
                server.start()
            }
        }
    }
}
