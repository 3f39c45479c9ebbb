/*
 * Callable that passes its string input straight to the controller's prepareQuote.
 */
package app.ralnotor.demo

internal class KodaAppPrepareQuote(private val controller: KodaController) : (String) -> Unit {
    override fun invoke(input: String) {
        controller.prepareQuote(input)
    }
}
