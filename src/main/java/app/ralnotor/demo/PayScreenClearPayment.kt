/*
 * Callable with no arguments that tells the controller to clear the payment.
 */
package app.ralnotor.demo

internal class PayScreenClearPayment(private val controller: KodaController) : () -> Unit {
    override fun invoke() {
        controller.clearPayment()
    }
}
