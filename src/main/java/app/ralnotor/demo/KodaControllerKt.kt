package app.ralnotor.demo

/**
 * The first entry is the default in KodaUiState, so this list must not be empty.
 */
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
