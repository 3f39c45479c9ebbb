/*
 * Compose calls dispose when the owning DisposableEffect leaves composition, and dispose closes
 * the controller.
 */
package app.ralnotor.demo

import androidx.compose.runtime.DisposableEffectResult

class KodaAppOnDispose(private val controller: KodaController) : DisposableEffectResult {
    override fun dispose() {
        controller.close()
    }
}
