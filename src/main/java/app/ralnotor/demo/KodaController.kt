/*
 * Holds the screen state in Compose observable state and runs DemoApi calls off the main thread.
 * Quick selections change the state at once, while task marks the state busy, runs the work on one
 * background thread and posts the new state, or an error state, back to the main looper. The
 * single-thread executor runs queued operations one at a time in submission order. Construction
 * starts wallet creation right away, and close stops the worker.
 */
package app.ralnotor.demo

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import java.util.concurrent.Executors

class KodaController {
    private val api = DemoApi()
    private val worker = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())
    /**
     * Reading state through this holder lets composables recompose whenever the whole snapshot is
     * replaced.
     */
    private val stateHolder = mutableStateOf(KodaUiState())
    var state: KodaUiState
        get() = stateHolder.value
        private set(value) { stateHolder.value = value }

    init { createWallet() }

    fun select(tab: KodaTab) { state = state.copy(tab = tab, error = null) }
    /**
     * Ids not found in paymentWallets are ignored, leaving the state unchanged.
     */
    fun selectPaymentWallet(walletId: String) {
        if (state.paymentWallets.any { it.id == walletId }) {
            state = state.copy(activePaymentWalletId = walletId, error = null)
        }
    }
    fun selectPaymentCurrency(currencyCode: String) {
        if (state.providerCurrencies.any { it.code == currencyCode }) {
            state = state.copy(activeCurrencyCode = currencyCode, error = null)
        }
    }
    /**
     * Passing starting = true keeps the starting flag raised while session, balance and activity
     * load; on success it is cleared and any old quote or payment is dropped.
     */
    fun createWallet() = task(starting = true) {
        val online = api.ready()
        val session = api.createSession()
        val balance = api.balance(session.userId)
        val activity = api.activity(session.userId)
        state.copy(
            starting = false,
            busy = false,
            online = online,
            session = session,
            balance = balance,
            activity = activity,
            quote = null,
            payment = null,
            error = null,
        )
    }

    fun refresh() {
        // Without a session there is no user id to query, so the call returns without doing
        // anything.
        val session = state.session ?: return
        task { state.copy(busy = false, online = true, balance = api.balance(session.userId), activity = api.activity(session.userId)) }
    }

    fun useDemoQr(success: Boolean) {
        val session = state.session ?: return
        prepareQuote(if (success) session.successQr else session.failureQr)
    }

    fun prepareQuote(rawPayload: String) {
        val session = state.session ?: return
        task { state.copy(busy = false, tab = KodaTab.Pay, quote = api.quote(session.userId, rawPayload), payment = null, error = null) }
    }

    /**
     * Requires both a session and a prepared quote; after paying it reloads balance and activity
     * so the screen shows the outcome.
     */
    fun confirmPayment() {
        val session = state.session ?: return
        val quote = state.quote ?: return
        task {
            val payment = api.pay(session.userId, quote)
            state.copy(busy = false, online = true, balance = api.balance(session.userId), activity = api.activity(session.userId), payment = payment)
        }
    }

    fun clearPayment() { state = state.copy(quote = null, payment = null, error = null) }
    fun showError(message: String) { state = state.copy(error = message) }
    fun close() { worker.shutdownNow() }

    private fun task(starting: Boolean = false, operation: () -> KodaUiState) {
        // starting is only raised here, never lowered, so a wallet creation still in progress
        // keeps showing as starting.
        state = state.copy(starting = starting || state.starting, busy = true, error = null)
        worker.execute {
            // Any exception from the operation becomes an error state with online false; a null
            // message falls back to a fixed text.
            runCatching(operation)
                .onSuccess { main.post { state = it } }
                .onFailure { error -> main.post { state = state.copy(starting = false, busy = false, online = false, error = error.localizedMessage ?: "Something went wrong") } }
        }
    }
}

internal val demoPaymentWallets = listOf(
    PaymentWalletOption("tron-main", "TRON Main", "TRON Demo", "Demo USDT"),
)

internal val demoProviderCurrencies = listOf(
    ProviderCurrency("BRL", "Brazil", "R$", "5.00"),
    ProviderCurrency("USD", "United States", "$", "1.00"),
    ProviderCurrency("EUR", "Euro area", "€", "0.92"),
    ProviderCurrency("TRY", "Türkiye", "₺", "32.50"),
    ProviderCurrency("THB", "Thailand", "฿", "36.20"),
)
