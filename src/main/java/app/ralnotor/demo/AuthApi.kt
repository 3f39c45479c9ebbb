/*
 * Calls the wallet service's authentication endpoints for registration, passkey login, account
 * recovery and recovery-code rotation. Each public method builds a JSON body, sends it through
 * request as a blocking POST, and maps the reply into a small result type or a session. The flows
 * are stepwise: start yields the attemptId for verifyCode, whose ceremonyId comes back in
 * finishPasskey, and recovery threads its attemptId the same way. Only baseUrl is kept, so callers
 * must carry each step's result forward.
 */
package app.ralnotor.demo

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

internal data class RegistrationAttempt(
    val attemptId: String,
    val email: String,
)

internal data class PasskeyChallenge(
    val ceremonyId: String,
    val optionsJson: String,
)

internal data class PasskeyLoginChallenge(
    val ceremonyId: String,
    val optionsJson: String,
)

internal data class RegistrationCompletion(
    val session: AuthSession,
    val recoveryCodes: List<String>,
)

internal data class RecoveryAttempt(
    val attemptId: String,
    val email: String,
)

internal data class RecoveryPasskeyChallenge(
    val attemptId: String,
    val optionsJson: String,
)

internal class AuthApi(
    private val baseUrl: String = "https://wallet-service.example/api",
) {
    /**
     * First registration step; the returned attemptId feeds verifyCode, and email is the server's
     * echoed value.
     */
    fun start(inviteToken: String, email: String): RegistrationAttempt {
        val body = request(
            "/v1/auth/registration/start",
            JSONObject().put("inviteToken", inviteToken).put("email", email),
        )
        return RegistrationAttempt(body.getString("attemptId"), body.getString("email"))
    }

    fun verifyCode(attemptId: String, code: String): PasskeyChallenge {
        val body = request(
            "/v1/auth/registration/email/verify",
            JSONObject().put("attemptId", attemptId).put("code", code),
        )
        // The creation options are kept as raw JSON text for the caller, while ceremonyId must be
        // passed back in finishPasskey.
        return PasskeyChallenge(
            body.getString("ceremonyId"),
            body.getJSONObject("publicKeyCredentialCreationOptions").toString(),
        )
    }

    fun finishPasskey(
        challenge: PasskeyChallenge,
        credentialJson: String,
        deviceLabel: String,
    ): RegistrationCompletion {
        val body = request(
            "/v1/auth/registration/passkey/finish",
            JSONObject()
                .put("ceremonyId", challenge.ceremonyId)
                .put("credentialJson", credentialJson)
                .put("deviceLabel", deviceLabel),
        )
        // Copies the recoveryCodes array into a list in server order; a missing array throws
        // JSONException.
        val codes = body.getJSONArray("recoveryCodes")
            .let { arr -> (0 until arr.length()).map { arr.getString(it) } }
        return RegistrationCompletion(session = body.toSession(), recoveryCodes = codes)
    }

    fun beginPasskeyLogin(): PasskeyLoginChallenge {
        // Login needs no earlier step, so the request body is an empty object.
        val body = request("/v1/auth/passkey/login/begin", JSONObject())
        return PasskeyLoginChallenge(
            body.getString("ceremonyId"),
            body.getJSONObject("publicKeyCredentialRequestOptions").toString(),
        )
    }

    fun finishPasskeyLogin(
        challenge: PasskeyLoginChallenge,
        credentialJson: String,
        deviceLabel: String,
    ): AuthSession {
        val body = request(
            "/v1/auth/passkey/login/finish",
            JSONObject()
                .put("ceremonyId", challenge.ceremonyId)
                .put("credentialJson", credentialJson)
                .put("deviceLabel", deviceLabel),
        )
        return body.toSession()
    }

    fun startRecovery(email: String): RecoveryAttempt {
        val body = request(
            "/v1/auth/recovery/start",
            JSONObject().put("email", email),
        )
        return RecoveryAttempt(body.getString("attemptId"), body.getString("email"))
    }

    fun verifyRecovery(
        attemptId: String,
        emailCode: String,
        recoveryCode: String,
    ): RecoveryPasskeyChallenge {
        val body = request(
            "/v1/auth/recovery/email/verify",
            JSONObject()
                .put("attemptId", attemptId)
                .put("code", emailCode)
                .put("recoveryCode", recoveryCode),
        )
        // The attemptId is taken from the response, not the argument, and is what finishRecovery
        // sends back.
        return RecoveryPasskeyChallenge(
            body.getString("attemptId"),
            body.getJSONObject("publicKeyCredentialCreationOptions").toString(),
        )
    }

    fun finishRecovery(
        challenge: RecoveryPasskeyChallenge,
        credentialJson: String,
        deviceLabel: String,
    ): RegistrationCompletion {
        val body = request(
            "/v1/auth/recovery/passkey/finish",
            JSONObject()
                .put("attemptId", challenge.attemptId)
                .put("credentialJson", credentialJson)
                .put("deviceLabel", deviceLabel),
        )
        // Reads the same session fields and recoveryCodes array that finishPasskey parses inline.
        return body.toCompletion()
    }

    fun rotateRecoveryCodes(stepUpToken: String): List<String> {
        val body = request(
            "/v1/auth/recovery-codes/rotate",
            JSONObject(),
            bearerToken = stepUpToken,
        )
        val codes = body.getJSONArray("recoveryCodes")
        return (0 until codes.length()).map { codes.getString(it) }
    }

    /**
     * Sends one JSON POST and returns the parsed reply, or throws IllegalStateException with a
     * message chosen from the reply's code field.
     */
    private fun request(
        path: String,
        json: JSONObject,
        bearerToken: String? = null,
    ): JSONObject {
        // Paths start with a slash and the default baseUrl has none at its end, so the two join
        // with exactly one slash.
        val connection = (URL("$baseUrl$path").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            // Ten seconds to connect and twenty to read; a timeout surfaces as an IOException from
            // the stream or status calls.
            connectTimeout = 10_000
            readTimeout = 20_000
            doOutput = true
            setRequestProperty("Accept", "application/json")
            // Redirects are not followed, so a 3xx reply falls into the error branch below.
            instanceFollowRedirects = false
            setRequestProperty("Content-Type", "application/json")
            if (bearerToken != null) {
                setRequestProperty("Authorization", "Bearer $bearerToken")
            }
        }
        connection.outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(json.toString()) }
        try {
            val status = connection.responseCode
            // Non-2xx bodies come from errorStream, which can be null; either way a missing stream
            // ends as an empty string via orEmpty.
            val body = (if (status in 200..299) connection.inputStream else connection.errorStream)
                ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            // A blank body becomes an empty object, so a bodiless 2xx reaches callers, whose
            // getString calls then throw JSONException; a non-JSON body throws here.
            val response = if (body.isBlank()) JSONObject() else JSONObject(body)
            if (status !in 200..299) {
                // The status number is dropped, and optString gives an empty string for a missing
                // code, selecting the else message; for example, a 429 with code try_later yields
                // the too-many-attempts text.
                error(
                    when (response.optString("code")) {
                        "registration_denied" -> "Check the invitation or code and try again."
                        "recovery_denied" -> "Check the email code and recovery code."
                        "try_later" -> "Too many attempts. Try again later."
                        else -> "Northwind Wallet is temporarily unavailable."
                    },
                )
            }
            return response
        } finally {
            // Runs after both return and throw, releasing the connection.
            connection.disconnect()
        }
    }
}

/**
 * All four fields are required strings, and sessionExpiresAt stays unparsed text.
 */
internal fun JSONObject.toSession(): AuthSession =
    AuthSession(
        getString("userId"),
        getString("email"),
        getString("sessionToken"),
        getString("sessionExpiresAt"),
    )

internal fun JSONObject.toCompletion(): RegistrationCompletion {
    val codesJson = getJSONArray("recoveryCodes")
    val codes = (0 until codesJson.length()).map { codesJson.getString(it) }
    return RegistrationCompletion(
        toSession(),
        codes
    )
}
