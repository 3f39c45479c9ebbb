/*
 * Runs the wallet end to end under Robolectric. Each test starts the stub payment server, launches
 * MainActivity, and drives the Compose tree by visible text through helpers that wait, scroll and
 * click. Expected amounts follow the server's rules: a 100 DEMO_USDC opening balance and a fee of
 * 1 percent, rounded up to whole units. Scans are fed through the stub scanner's queue, and an
 * empty queue yields a cancelled scan.
 */
package app.ralnotor.demo

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import java.math.BigInteger
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import paydemo.DemoPaymentServer

/** The wallet's screens and actions, driven from MainActivity against the demo payment server of stubs/. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Order 0 makes the server rule the outer one, so the server is up before the activity
     * launches and stops only after the activity is torn down.
     */
    @get:Rule(order = 0) val server = DemoServerRule()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    /**
     * Counts matches instead of asserting one, so zero or several matching nodes never throw here.
     */
    private fun shown(text: String, substring: Boolean = false) =
        app.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    /**
     * Polls for up to 15 s and fails the test with a timeout if the text never appears.
     */
    private fun waitFor(text: String, substring: Boolean = false) = app.waitUntil(15_000) { shown(text, substring) }

    /**
     * performScrollTo comes first because buttons sit in the scrolling middle and may lie below
     * the visible area. onNodeWithText fails unless exactly one node matches.
     */
    private fun click(text: String) = app.onNodeWithText(text).performScrollTo().performClick()

    private fun tab(name: String) = app.onNodeWithText(name).performClick()

    /**
     * 100.00 is the server's opening balance of 100000000 units at 6 decimals, so this waits until
     * both session and balance have loaded.
     */
    private fun opened() = waitFor("Available 100.00")

    private fun successQuote() {
        opened()
        tab("Pay")
        click("Demo QR: success")
        waitFor("Corner Coffee Demo")
    }

    private fun userId(): String {
        tab("Profile")
        // Reads the one text on the node that contains "demo-", the prefix of the user ids the
        // server makes.
        return app.onNodeWithText("demo-", substring = true).fetchSemanticsNode().config[SemanticsProperties.Text].single().text
    }

    @Test fun opensTheWallet() {
        opened()
        app.onNodeWithText("Overview").assertExists()
        app.onNodeWithText("Online").assertExists()
        app.onNodeWithText("Reserved 0.00").assertExists()
    }

    @Test fun switchesTabsAndSelectClearsTheError() {
        opened()
        listOf("Wallet" to "Demo wallet", "Pay" to "Pay a merchant", "Activity" to "Recent activity", "Profile" to "Your profile", "Home" to "Overview")
            .forEach { (name, heading) ->
                tab(name)
                app.onNodeWithText(heading).assertExists()
            }
        tab("Pay")
        click("Scan QR")
        waitFor("Scan cancelled")
        tab("Home")
        app.onNodeWithText("Scan cancelled").assertDoesNotExist()
    }

    @Test fun walletTabShowsTheDemoAddressCardAndBalance() {
        opened()
        tab("Wallet")
        app.onNodeWithText("TRON DEMO ADDRESS").assertExists()
        app.onNodeWithText("TKodaDemoAddress000000000000000").assertExists()
        app.onNodeWithText("12 conf.").assertExists()
        app.onNodeWithText("Available 100.00").assertExists()
    }

    @Test fun paysWithTheSuccessQrAndRereadsBalanceAndActivity() {
        successQuote()
        // The success QR is 12500000 units. The fee is (12500000 + 99) / 100 = 125000 units, so
        // the debit is 12625000, shown as 12.625, and the balance later falls from 100 to 87.375.
        app.onNodeWithText("Debit 12.625 DEMO_USDC").assertExists()
        app.onNodeWithText("Fee 0.125 DEMO_USDC").assertExists()
        click("Confirm")
        waitFor("Status completed")
        app.onNodeWithText("Paid 12.625 DEMO_USDC").assertExists()
        tab("Home")
        app.onNodeWithText("Available 87.375").assertExists()
        tab("Activity")
        app.onNodeWithText("Corner Coffee Demo").assertExists()
        app.onNodeWithText("completed · 12.625 DEMO_USDC").assertExists()
    }

    @Test fun failureQrEndsInTheServersMessageAndMarksOffline() {
        opened()
        tab("Pay")
        click("Demo QR: failure")
        waitFor("Harbor Electronics Demo")
        click("Confirm")
        // The failure QR asks for 250 DEMO_USDC plus fee, more than the 100 available, so the
        // server answers 422 and its detail text is shown. The balance stays 100.00.
        waitFor("Insufficient DEMO_USDC balance for this payment.")
        app.onNodeWithText("Offline").assertExists()
        tab("Home")
        app.onNodeWithText("Available 100.00").assertExists()
    }

    @Test fun scansAQrToPayAndReportsACancelledScan() {
        opened()
        tab("Pay")
        // One barcode waits in the camera queue: 5000000 units plus a 50000 fee gives Debit 5.05.
        // The second Scan QR finds the queue empty, so that scan is cancelled.
        GmsBarcodeScanning.inFrontOfCamera += Barcode(DemoPaymentServer.qr("Scanned Shop", BigInteger.valueOf(5_000_000)))
        click("Scan QR")
        waitFor("Scanned Shop")
        app.onNodeWithText("Debit 5.05 DEMO_USDC").assertExists()
        click("Cancel")
        click("Scan QR")
        waitFor("Scan cancelled")
    }

    @Test fun choosesPaymentWalletAndProviderCurrency() {
        successQuote()
        app.onNodeWithText("TRON Main · TRON Demo · Demo USDT").assertIsSelected()
        app.onNodeWithText("BRL R$ · Brazil").assertIsSelected()
        // Each estimate is the 12.625 debit converted at the chosen currency's unitsPerUsdt.
        // Picking EUR moves both the selection and the estimate without leaving the quote.
        app.onNodeWithText("≈ R$ 63.13 BRL").assertExists()
        click("EUR € · Euro area")
        app.onNodeWithText("EUR € · Euro area").assertIsSelected()
        app.onNodeWithText("BRL R$ · Brazil").assertIsNotSelected()
        app.onNodeWithText("≈ € 11.62 EUR").assertExists()
    }

    @Test fun cancelsAQuoteAndFinishesAfterAPayment() {
        successQuote()
        click("Cancel")
        app.onNodeWithText("Corner Coffee Demo").assertDoesNotExist()
        click("Demo QR: success")
        waitFor("Confirm")
        click("Confirm")
        waitFor("Status completed")
        click("Done")
        app.onNodeWithText("Status completed").assertDoesNotExist()
        app.onNodeWithText("Demo QR: success").assertExists()
    }

    @Test fun activityListsItemsAndRefreshes() {
        opened()
        val user = userId()
        tab("Activity")
        app.onNodeWithText("Opening demo balance").assertExists()
        app.onNodeWithText("completed · 100.00 DEMO_USDC").assertExists()
        // Pays through a second DemoApi with the same user id, outside the app, so the list stays
        // stale until Refresh reads it again. 1000000 units plus a 10000 fee shows as 1.01.
        DemoApi().let { api -> api.pay(user, api.quote(user, DemoPaymentServer.qr("Outside Shop", BigInteger.valueOf(1_000_000)))) }
        app.onNodeWithText("Outside Shop").assertDoesNotExist()
        click("Refresh")
        waitFor("Outside Shop")
        app.onNodeWithText("completed · 1.01 DEMO_USDC").assertExists()
    }

    @Test fun profileShowsTheUserAndCreatesANewDemoWallet() {
        opened()
        val first = userId()
        click("New demo wallet")
        // Waits until some demo- id shows and the first one is gone.
        app.waitUntil(15_000) { shown("demo-", substring = true) && !shown(first) }
        assertNotEquals(first, userId())
    }
}
