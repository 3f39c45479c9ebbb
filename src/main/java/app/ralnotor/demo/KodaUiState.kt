/*
 * Immutable snapshot of everything the controller exposes to the UI. The defaults describe the
 * screen before a session loads, with the first demo wallet and first demo currency already
 * selected.
 */
package app.ralnotor.demo

data class KodaUiState(
    val starting: Boolean = true,
    val busy: Boolean = false,
    val online: Boolean = false,
    val tab: KodaTab = KodaTab.Home,
    val session: DemoSession? = null,
    val balance: DemoBalance? = null,
    val activity: List<DemoActivity> = emptyList(),
    val quote: DemoQuote? = null,
    val payment: DemoPayment? = null,
    val paymentWallets: List<PaymentWalletOption> = demoPaymentWallets,
    val activePaymentWalletId: String = demoPaymentWallets.first().id,
    val providerCurrencies: List<ProviderCurrency> = demoProviderCurrencies,
    val activeCurrencyCode: String = demoProviderCurrencies.first().code,
    val error: String? = null,
)
