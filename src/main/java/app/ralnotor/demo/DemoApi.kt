/*
 * Wraps a JSON-over-HTTP demo payment backend by routing every public call through the private
 * request helper. That helper sets the optional user, body and idempotency headers, then turns any
 * non-2xx reply into an IllegalStateException. The public methods map reply fields into the small
 * data classes. A payment needs a fixed order: createSession supplies the userId and sample QR
 * payloads, quote resolves a payload and prices it, and pay submits that quote's id. Nothing but
 * baseUrl is shared between calls.
 */
package app.ralnotor.demo

import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

internal class DemoApi(private val baseUrl: String = "https://paydemo.example/api") {

    /**
     * The returned userId is what every later call sends as its user header, and the two example
     * payloads can be passed to quote.
     */
    fun createSession(): DemoSession {
        val body = request("POST", "/v1/demo/session")
        val examples = body.getJSONObject("exampleQrs")
        return DemoSession(
            userId = body.getString("userId"),
            successQr = examples.getString("success"),
            failureQr = examples.getString("failure"),
        )
    }

    fun balance(userId: String): DemoBalance {
        val items = request("GET", "/v1/balances", userId = userId).getJSONArray("items")
        // Keeps the first item whose assetId equals the fixed demo asset id, and error throws
        // IllegalStateException if none matches.
        val item = items.findObject { it.optString("assetId") == "DEMO_USDC" }
            ?: error("DEMO_USDC balance is missing")
        return DemoBalance(
            availableUnits = item.getString("availableUnits"),
            reservedUnits = item.getString("reservedUnits"),
            decimals = item.getInt("decimals"),
        )
    }

    fun activity(userId: String): List<DemoActivity> {
        val items = request("GET", "/v1/transactions", userId = userId).getJSONArray("items")
        return buildList {
            for (index in 0 until items.length()) {
                // A missing required field makes the org.json getters throw JSONException, which
                // aborts the whole list.
                val item = items.getJSONObject(index)
                val amount = item.getJSONObject("primaryAmount")
                // optString gives an empty string for a missing title, so both a blank and an
                // absent title fall back to kind.
                add(
                    DemoActivity(
                        title = item.optString("title").ifBlank { item.getString("kind") },
                        kind = item.getString("kind"),
                        status = item.getString("status"),
                        units = amount.getString("units"),
                        decimals = amount.getInt("decimals"),
                    ),
                )
            }
        }
    }

    fun quote(userId: String, rawPayload: String): DemoQuote {
        // Takes two round trips, because the quote request references the id returned when the raw
        // payload is resolved.
        val resolution = request(
            method = "POST",
            path = "/v1/qr/resolve",
            userId = userId,
            payload = JSONObject().put("rawPayload", rawPayload),
        )
        val quote = request(
            method = "POST",
            path = "/v1/quotes",
            userId = userId,
            payload = JSONObject().put("qrResolutionId", resolution.getString("id")),
        )
        val debit = quote.getJSONObject("debit")
        val fee = quote.getJSONObject("fee")
        // The decimals value is read from debit only and stored once for both debitUnits and
        // feeUnits.
        return DemoQuote(
            id = quote.getString("id"),
            merchant = quote.getJSONObject("merchant").getString("displayName"),
            debitUnits = debit.getString("units"),
            feeUnits = fee.getString("units"),
            decimals = debit.getInt("decimals"),
        )
    }

    fun pay(userId: String, quote: DemoQuote): DemoPayment {
        // A fresh random key is made on each call, so two calls to pay never share a key.
        val payment = request(
            method = "POST",
            path = "/v1/payments",
            userId = userId,
            payload = JSONObject().put("quoteId", quote.id),
            idempotencyKey = "android-${UUID.randomUUID()}",
        )
        val debit = payment.getJSONObject("debit")
        return DemoPayment(
            merchant = payment.getJSONObject("merchant").getString("displayName"),
            status = payment.getString("status"),
            debitUnits = debit.getString("units"),
            decimals = debit.getInt("decimals"),
        )
    }

    /**
     * A non-2xx reply throws rather than returning false.
     */
    fun ready(): Boolean =
        request("GET", "/health/ready").optString("status") == "ready"

    private fun request(
        method: String,
        path: String,
        userId: String? = null,
        payload: JSONObject? = null,
        idempotencyKey: String? = null,
    ): JSONObject {
        val connection = (URL("$baseUrl$path").openConnection() as HttpURLConnection).apply {
            requestMethod = method
            // Timeouts are in milliseconds: 8 s to connect, 12 s to read.
            connectTimeout = 8_000
            readTimeout = 12_000
            setRequestProperty("Accept", "application/json")
            userId?.let { setRequestProperty("X-Demo-User-ID", it) }
            idempotencyKey?.let { setRequestProperty("Idempotency-Key", it) }
        }
        return try {
            if (payload != null) {
                // doOutput has to be set before outputStream is requested, and a body is sent only
                // when a payload is given.
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.bufferedWriter(Charsets.UTF_8).use {
                    it.write(payload.toString())
                }
            }
            // For 2xx codes the body comes from inputStream, and otherwise from errorStream, which
            // can be null and then yields empty text.
            val statusCode = connection.responseCode
            val stream = if (statusCode in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8).use { it?.readText().orEmpty() }
            // A blank body becomes an empty object, while non-JSON text throws JSONException.
            val json = if (text.isBlank()) JSONObject() else JSONObject(text)
            if (statusCode !in 200..299) {
                // The message is detail if present, else title, else the code; for example, a 404
                // with an empty body gives "Request failed (404)".
                error(json.optString("detail").ifBlank { json.optString("title").ifBlank { "Request failed ($statusCode)" } })
            }
            json
        } finally {
            // Runs after both success and thrown errors.
            connection.disconnect()
        }
    }
}

/**
 * Linear scan that returns the first object accepted by predicate, or null when none is.
 */
private fun JSONArray.findObject(predicate: (JSONObject) -> Boolean): JSONObject? {
    for (index in 0 until length()) {
        val item = getJSONObject(index)
        if (predicate(item)) return item
    }
    return null
}
