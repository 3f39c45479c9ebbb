/*
 * Holds authentication UI state; defaults start at Entry, idle, with no error.
 */
package app.ralnotor.demo

data class AuthUiState(
  val step: AuthStep = AuthStep.Entry,
  val busy: Boolean = false,
  val email: String = "",
  val recoveryCodes: List<String> = emptyList(),
  val error: String? = null,
)
