/*
 * Callable that hands its message string to the controller's showError method.
 */
package app.ralnotor.demo

internal class KodaAppShowError(private val controller: KodaController) : (String) -> Unit {
    override fun invoke(message: String) {
        controller.showError(message)
    }
}
