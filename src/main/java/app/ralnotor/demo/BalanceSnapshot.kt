/*
 * Pairs an optional demo payment balance with wallet balances keyed by string.
 */
package app.ralnotor.demo

data class BalanceSnapshot(
  val demoPaymentBalance: DemoBalance?,
  val walletBalances: Map<String, DemoBalance>,
)
