/*
 * Callable with no arguments that asks the controller to create a wallet.
 */
package app.ralnotor.demo

internal class KodaAppCreateWallet(private val controller: KodaController) : () -> Unit {
    override fun invoke() {
        controller.createWallet()
    }
}
