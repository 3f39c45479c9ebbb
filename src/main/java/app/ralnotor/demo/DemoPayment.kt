/*
 * Payment outcome, with the debit given as units plus decimals.
 */
package app.ralnotor.demo

data class DemoPayment(
    val merchant: String,
    val status: String,
    val debitUnits: String,
    val decimals: Int,
)
