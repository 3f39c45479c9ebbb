/*
 * Callable that forwards the chosen KodaTab to the controller's select method.
 */
package app.ralnotor.demo

internal class KodaScaffoldSelect(private val controller: KodaController) : (KodaTab) -> Unit {
    override fun invoke(tab: KodaTab) {
        controller.select(tab)
    }
}
