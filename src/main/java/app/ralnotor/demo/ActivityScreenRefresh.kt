/*
 * Callable with no arguments that makes the controller refresh.
 */
package app.ralnotor.demo

internal class ActivityScreenRefresh(private val controller: KodaController) : () -> Unit {
    override fun invoke() {
        controller.refresh()
    }
}
