/*
 * Checks under Robolectric that KodaController keeps its default wallet and currency when asked
 * for an unknown id or code, and takes a known code.
 */
package app.ralnotor.demo

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KodaControllerTest {
    @Test fun unknownWalletOrCurrencyIdIsLeftUnselected() {
        val controller = KodaController()
        // The start (no server: it fails) finishes first, so close() interrupts nothing.
        while (controller.state.starting) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        controller.selectPaymentWallet("no-such-wallet")
        controller.selectPaymentCurrency("XYZ")
        // tron-main and BRL are the choices the controller starts with; THB is a code it accepts.
        assertEquals("tron-main", controller.state.activePaymentWalletId)
        assertEquals("BRL", controller.state.activeCurrencyCode)
        controller.selectPaymentCurrency("THB")
        assertEquals("THB", controller.state.activeCurrencyCode)
        controller.close()
    }
}
