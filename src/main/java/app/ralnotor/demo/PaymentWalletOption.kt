/*
 * Immutable wallet choice pairing an id and name with a network and asset.
 */
package app.ralnotor.demo

data class PaymentWalletOption(
    val id: String,
    val name: String,
    val network: String,
    val asset: String
)
