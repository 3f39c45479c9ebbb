/*
 * Currency entry whose rate per USDT is kept as a string, not a number.
 */
package app.ralnotor.demo

data class ProviderCurrency(
    val code: String,
    val country: String,
    val symbol: String,
    val unitsPerUsdt: String
)
