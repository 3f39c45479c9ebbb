/*
 * Immutable holder for a user id and two QR payload strings.
 */
package app.ralnotor.demo

data class DemoSession(
    val userId: String,
    val successQr: String,
    val failureQr: String
)
