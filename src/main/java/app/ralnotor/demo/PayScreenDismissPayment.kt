package app.ralnotor.demo

internal class PayScreenDismissPayment(private val controller: KodaController) : () -> Unit {
    /**
     * Dismisses a finished payment with clearPayment, as PayScreenClearPayment dismisses a quote.
     */
    override fun invoke() {
        controller.clearPayment()
    }
}
