/*
 * Callable with no arguments that tells the controller to confirm the payment.
 */
package app.ralnotor.demo

internal class PayScreenConfirmPayment(private val controller: KodaController) : () -> Unit {
    override fun invoke() {
        controller.confirmPayment()
    }
}
