/*
 * Runs passkey sign-in, invitation registration and account recovery as a series of screen steps,
 * publishing each change through a Compose state holder. Every AuthApi call runs on one background
 * thread, so calls go one at a time, and results are posted back to the main looper before fields
 * or state change. Registration goes start, verify, passkey creation, then finish. Recovery goes
 * startRecovery, verifyRecovery, passkey creation, then finishRecovery. Both end at RecoveryCodes,
 * where complete hands the stored session on. Login goes beginPasskeyLogin, then finishLogin, and
 * reports the session straight away. Every failure goes through showFailure.
 */
package app.ralnotor.demo

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import java.util.concurrent.Executors

class AuthController internal constructor(private val api: AuthApi = AuthApi()) {
    /**
     * A single thread means two quick taps queue their AuthApi calls instead of running them in
     * parallel.
     */
    private val worker = Executors.newSingleThreadExecutor()
    /**
     * Callbacks that touch the fields below or the UI state are posted here, so those writes
     * happen on the main thread.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * Set by start and needed by verify; backToInvite or backToEntry clears it.
     */
    private var attempt: RegistrationAttempt? = null
    private var recoveryAttempt: RecoveryAttempt? = null
    /**
     * Kept after verifyRecovery so retryRecoveryPasskey can create a passkey again without
     * checking the codes a second time.
     */
    private var recoveryChallenge: RecoveryPasskeyChallenge? = null
    /**
     * Holds the finished registration or recovery until complete passes its session on.
     */
    private var completion: RegistrationCompletion? = null
    /**
     * Compose snapshot state, so UI that reads state recomposes after every setState.
     */
    private val uiState = mutableStateOf(AuthUiState())

    val state: AuthUiState
        get() = uiState.value

    fun showInvitation() {
        setState(AuthUiState(step = AuthStep.Invite))
    }

    fun showRecovery() {
        setState(AuthUiState(step = AuthStep.RecoverEmail))
    }

    fun backToEntry() {
        // Clearing all four held values stops a stale attempt or challenge from being reused after
        // the user goes back.
        attempt = null
        recoveryAttempt = null
        recoveryChallenge = null
        completion = null
        setState(AuthUiState())
    }

    fun login(
        getPasskey: (String, (String?, String?) -> Unit) -> Unit,
        onAuthenticated: (AuthSession) -> Unit,
    ) {
        // copy keeps the other fields, and busy stays true until the passkey callback or
        // showFailure replaces the state.
        setState(state.copy(step = AuthStep.LoginPasskey, busy = true, error = null))
        worker.execute {
            runCatching { api.beginPasskeyLogin() }
                .onSuccess { challenge ->
                    main.post {
                        getPasskey(challenge.optionsJson) { credential, error ->
                            if (credential == null) {
                                // A cancelled or failed credential replaces the whole state with a
                                // fresh AuthUiState that carries only the error.
                                setState(AuthUiState(error = error ?: "Passkey sign-in was cancelled."))
                            } else {
                                finishLogin(challenge, credential, onAuthenticated)
                            }
                        }
                    }
                }
                .onFailure(::showFailure)
        }
    }

    fun start(invite: String, email: String) {
        val cleanInvite = invite.trim()
        val cleanEmail = email.trim()
        // Input is trimmed before the check, so an invitation of only spaces is rejected without
        // any network call.
        if (cleanInvite.isBlank() || cleanEmail.isBlank()) {
            setState(state.copy(error = "Invitation and email are required."))
            return
        }
        runTask {
            val created = api.start(cleanInvite, cleanEmail)
            main.post {
                attempt = created
                setState(AuthUiState(step = AuthStep.Code, email = created.email))
            }
        }
    }

    fun verify(code: String, createPasskey: (String, (String?, String?) -> Unit) -> Unit) {
        // With no attempt, for example after backToInvite, verify does nothing.
        val current = attempt ?: return
        // Only the trimmed length is checked: " 12345 " trims to five characters and is rejected,
        // while any six characters, not just digits, pass.
        if (code.trim().length != 6) {
            setState(state.copy(error = "Enter the 6-digit code."))
            return
        }
        setState(state.copy(busy = true, error = null))
        worker.execute {
            runCatching { api.verifyCode(current.attemptId, code.trim()) }
                .onSuccess { challenge ->
                    main.post {
                        // Step is set to Passkey before the credential prompt, so a later failure
                        // is mapped back to Code by showFailure.
                        setState(state.copy(step = AuthStep.Passkey, busy = true, error = null))
                        createPasskey(challenge.optionsJson) { credential, error ->
                            if (credential == null) {
                                // A cancelled passkey returns to Code with busy off, and the user
                                // submits the code again.
                                setState(state.copy(step = AuthStep.Code, busy = false, error = error ?: "Passkey setup was cancelled."))
                            } else {
                                finish(challenge, credential)
                            }
                        }
                    }
                }
                .onFailure(::showFailure)
        }
    }

    private fun finish(challenge: PasskeyChallenge, credentialJson: String) {
        worker.execute {
            runCatching {
                // Device label is manufacturer plus model, trimmed and cut to 120 characters.
                val name = "${Build.MANUFACTURER} ${Build.MODEL}".trim().take(120)
                api.finishPasskey(challenge, credentialJson, name)
            }
                .onSuccess {
                    main.post {
                        completion = it
                        // Starts a fresh state showing the recovery codes, while the session waits
                        // in completion.
                        setState(AuthUiState(step = AuthStep.RecoveryCodes, email = it.session.email, recoveryCodes = it.recoveryCodes))
                    }
                }
                .onFailure(::showFailure)
        }
    }

    private fun finishLogin(
        challenge: PasskeyLoginChallenge,
        credentialJson: String,
        onAuthenticated: (AuthSession) -> Unit,
    ) {
        worker.execute {
            runCatching {
                val name = "${Build.MANUFACTURER} ${Build.MODEL}".trim().take(120)
                api.finishPasskeyLogin(challenge, credentialJson, name)
            }
                .onSuccess { session -> main.post { onAuthenticated(session) } }
                .onFailure(::showFailure)
        }
    }

    fun startRecovery(email: String) {
        val cleanEmail = email.trim()
        if (cleanEmail.isBlank()) {
            setState(state.copy(error = "Email is required."))
            return
        }
        runTask {
            val created = api.startRecovery(cleanEmail)
            main.post {
                recoveryAttempt = created
                // A new recovery attempt drops any earlier challenge, so a retry cannot use one
                // tied to the old attempt.
                recoveryChallenge = null
                setState(AuthUiState(step = AuthStep.RecoverVerify, email = created.email))
            }
        }
    }

    fun verifyRecovery(
        emailCode: String,
        recoveryCode: String,
        createPasskey: (String, (String?, String?) -> Unit) -> Unit,
    ) {
        val current = recoveryAttempt ?: return
        if (emailCode.trim().length != 6) {
            setState(state.copy(error = "Enter the 6-digit email code."))
            return
        }
        // The recovery code is only checked for being non-blank.
        if (recoveryCode.trim().isBlank()) {
            setState(state.copy(error = "Enter one recovery code."))
            return
        }
        setState(state.copy(busy = true, error = null))
        worker.execute {
            runCatching { api.verifyRecovery(current.attemptId, emailCode.trim(), recoveryCode.trim()) }
                .onSuccess { challenge ->
                    main.post {
                        // Stored before launching, so a cancelled prompt can be retried through
                        // retryRecoveryPasskey.
                        recoveryChallenge = challenge
                        launchRecoveryPasskey(challenge, createPasskey)
                    }
                }
                .onFailure(::showFailure)
        }
    }

    fun retryRecoveryPasskey(createPasskey: (String, (String?, String?) -> Unit) -> Unit) {
        // Does nothing when verifyRecovery has not yet succeeded or restartRecovery has cleared
        // the challenge.
        recoveryChallenge?.let { launchRecoveryPasskey(it, createPasskey) }
    }

    private fun launchRecoveryPasskey(
        challenge: RecoveryPasskeyChallenge,
        createPasskey: (String, (String?, String?) -> Unit) -> Unit,
    ) {
        setState(state.copy(step = AuthStep.RecoverPasskey, busy = true, error = null))
        createPasskey(challenge.optionsJson) { credential, error ->
            if (credential == null) {
                // Stays on RecoverPasskey with busy off, so the UI can offer a retry.
                setState(state.copy(step = AuthStep.RecoverPasskey, busy = false, error = error ?: "Passkey setup was cancelled."))
            } else {
                finishRecovery(challenge, credential)
            }
        }
    }

    private fun finishRecovery(challenge: RecoveryPasskeyChallenge, credentialJson: String) {
        worker.execute {
            runCatching {
                // Here the label is cut to 100 characters, against 120 in the registration and
                // login paths.
                val name = "${Build.MANUFACTURER} ${Build.MODEL}".trim().take(100)
                api.finishRecovery(challenge, credentialJson, name)
            }
                .onSuccess {
                    main.post {
                        completion = it
                        setState(AuthUiState(step = AuthStep.RecoveryCodes, email = it.session.email, recoveryCodes = it.recoveryCodes))
                    }
                }
                .onFailure(::showFailure)
        }
    }

    fun complete(onAuthenticated: (AuthSession) -> Unit) {
        // Does nothing until finish or finishRecovery has stored a completion.
        completion?.session?.let(onAuthenticated)
    }

    fun backToInvite() {
        // Only registration state is cleared; any recovery attempt or challenge is kept.
        attempt = null
        setState(AuthUiState(step = AuthStep.Invite))
    }

    fun restartRecovery() {
        recoveryAttempt = null
        recoveryChallenge = null
        setState(AuthUiState(step = AuthStep.RecoverEmail))
    }

    fun clearError() {
        setState(state.copy(error = null))
    }

    fun close() {
        // shutdownNow interrupts a running call and drops queued ones. After this, any execute
        // call from the methods above throws RejectedExecutionException, and callbacks already
        // posted to main still run.
        worker.shutdownNow()
    }

    private fun runTask(block: () -> Unit) {
        setState(state.copy(busy = true, error = null))
        // runCatching catches only what the block throws; on success the block has already posted
        // its own result.
        worker.execute { runCatching(block).onFailure(::showFailure) }
    }

    private fun showFailure(error: Throwable) {
        main.post {
            // A failed passkey step falls back to the step that started it.
            val failedStep = when (state.step) {
                AuthStep.Passkey -> AuthStep.Code
                AuthStep.LoginPasskey -> AuthStep.Entry
                AuthStep.RecoverPasskey -> AuthStep.RecoverPasskey
                else -> state.step
            }
            setState(
                state.copy(
                    busy = false,
                    step = failedStep,
                    error = error.message ?: "RalnoTor is temporarily unavailable.",
                ))
        }
    }

    private fun setState(newState: AuthUiState) {
        // The only place uiState is written, so every step change passes through here.
        uiState.value = newState
    }
}
