/*
 * Callable with no arguments that calls createWallet on the controller.
 */
package app.ralnotor.demo

internal class ProfileScreenCreateWallet(private val controller: KodaController) : () -> Unit {
    override fun invoke() {
        controller.createWallet()
    }
}
