/*
 * Private enum of seven constants, visible only inside this file.
 */
package app.ralnotor.demo

private enum class Glyph { Home, Wallet, Pay, Activity, Profile, Deposit, Send }
