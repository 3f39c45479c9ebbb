/*
 * Shuts down the AuthController's worker when a Compose DisposableEffect disposes.
 */
package app.ralnotor.demo

import androidx.compose.runtime.DisposableEffectResult

class ControllerDisposable(private val controller: AuthController) : DisposableEffectResult {
    override fun dispose() = controller.close()
}
