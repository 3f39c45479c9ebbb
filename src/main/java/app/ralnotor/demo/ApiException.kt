/*
 * Exception carrying an integer status code with its message, as an IllegalStateException.
 */
package app.ralnotor.demo

internal class ApiException(
    val statusCode: Int,
    message: String,
) : IllegalStateException(message)
