/*
 * Priced quote whose id is what pay submits.
 */
package app.ralnotor.demo

data class DemoQuote(
    val id: String,
    val merchant: String,
    val debitUnits: String,
    val feeUnits: String,
    val decimals: Int,
)
