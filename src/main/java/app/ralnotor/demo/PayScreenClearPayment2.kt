package app.ralnotor.demo

internal class PayScreenClearPayment2(private val controller: KodaController) : () -> Unit {
    /**
     * Forwards to clearPayment, the same call PayScreenClearPayment makes.
     */
    override fun invoke() {
        controller.clearPayment()
    }
}
