/*
 * Stores one user's TronWallet with its balances, market prices and 24h changes, plus the market's
 * as-of and stale fields and a save time in milliseconds.
 */
package app.ralnotor.demo

data class CachedWalletSnapshot(
  val userId: String,
  val tronWallet: TronWallet,
  val walletBalances: Map<String, DemoBalance>,
  val marketPrices: Map<String, Map<String, String>>,
  /** 24h price change per symbol → fiat code. */
  val marketChanges24h: Map<String, Map<String, String>>,
  val marketAsOf: String?,
  val marketStale: Boolean,
  val savedAtMillis: Long,
)
