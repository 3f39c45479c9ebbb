package app.ralnotor.demo

import org.junit.rules.ExternalResource
import paydemo.DemoPaymentServer

/** Runs the demo payment server of stubs/ around each test; startNow = false leaves it down. */
class DemoServerRule(private val startNow: Boolean = true) : ExternalResource() {
    private var server: DemoPaymentServer? = null

    fun start() { server = server ?: DemoPaymentServer.start() }
    fun stop() { server?.stop(); server = null }

    override fun before() { if (startNow) start() }
    override fun after() = stop()
}
