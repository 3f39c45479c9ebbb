/*
 * Groups an address, a minimum deposit kept as text, and a decimal count.
 */
package app.ralnotor.demo

data class TronWallet(
    val address: String,
    val minimumDepositUnits: String,
    val decimals: Int,
)
