/*
 * Holds a snapshot of prices and 24-hour changes, with freshness information.
 */
package app.ralnotor.demo

data class MarketRates(
    val asOf: String,
    val stale: Boolean,
    val prices: Map<String, Map<String, String>>,
    val changes24h: Map<String, Map<String, String>>,
)
