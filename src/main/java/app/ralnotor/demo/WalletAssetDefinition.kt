/*
 * Describes one wallet asset: id, network, asset, token standard, symbol, decimal precision, USD
 * rate as text and address.
 */
package app.ralnotor.demo

data class WalletAssetDefinition(
    val id: String,
    val network: String,
    val asset: String,
    val name: String,
    val standard: String,
    val symbol: String,
    val decimals: Int,
    val usdRate: String,
    val address: String,
)
