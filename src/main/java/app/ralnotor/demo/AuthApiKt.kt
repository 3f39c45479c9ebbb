@file:JvmName("AuthApiKt")

package app.ralnotor.demo

import org.json.JSONObject

/**
 * Throws JSONException if any of the four keys is absent.
 */
internal fun JSONObject.toSession(): AuthSession =
    AuthSession(
        getString("userId"),
        getString("email"),
        getString("sessionToken"),
        getString("sessionExpiresAt"),
    )

/**
 * The same body must hold both recoveryCodes and the session fields read by toSession().
 */
internal fun JSONObject.toCompletion(): RegistrationCompletion {
    val codesJson = getJSONArray("recoveryCodes")
    val codes = (0 until codesJson.length()).map { codesJson.getString(it) }
    return RegistrationCompletion(
        toSession(),
        codes
    )
}
