/*
 * Balance for one asset, with units as strings plus decimals.
 */
package app.ralnotor.demo

data class DemoBalance(
    val availableUnits: String,
    val reservedUnits: String,
    val decimals: Int,
)
