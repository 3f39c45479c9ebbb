/*
 * Enum of the five tabs the controller can switch between.
 */
package app.ralnotor.demo

enum class KodaTab {
    Home,
    Wallet,
    Pay,
    Activity,
    Profile,
}
