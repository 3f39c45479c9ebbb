/*
 * Starts MainActivity while the stub server is still down, so creating the wallet fails, then
 * starts the server and checks that Retry reaches the opened wallet.
 */
package app.ralnotor.demo

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartFailureTest {
    @get:Rule(order = 0) val server = DemoServerRule(startNow = false)
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String, substring: Boolean = false) =
        app.waitUntil(15_000) { app.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    @Test fun showsTheErrorAndRetriesCreateWallet() {
        waitFor("Wallet unavailable")
        // The connection failure's own message reaches the screen as the error under the title.
        app.onNodeWithText("Connection refused", substring = true).assertExists()
        // start() works here because startNow = false left the rule's server unset.
        server.start()
        app.onNodeWithText("Retry").performClick()
        waitFor("Available 100.00")
    }
}
