/*
 * Carries the user id, email, token and expiry handed onward after authentication.
 */
package app.ralnotor.demo

data class AuthSession(val userId: String, val email: String, val token: String, val expiresAt: String)
