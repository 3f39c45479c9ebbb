/*
 * Holds a withdrawal fee estimate as an immutable value whose maximum fee may be null.
 */
package app.ralnotor.demo

data class WithdrawalFeeEstimate(
    val kind: String,
    val feeAssetId: String,
    val maximumFeeUnits: String?,
    val validForSeconds: Int
)
