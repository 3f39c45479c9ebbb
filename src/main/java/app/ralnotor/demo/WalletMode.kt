/*
 * Lists the four wallet modes: overview, asset details, receive and send.
 */
package app.ralnotor.demo

enum class WalletMode {
    Overview,
    AssetDetails,
    Receive,
    Send,
}
