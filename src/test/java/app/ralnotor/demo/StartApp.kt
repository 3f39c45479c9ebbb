/*
 * Prints every text the app shows once a line containing Available appears, to give a look at the
 * running wallet rather than a check. It starts the stub server and MainActivity as the tests do.
 */
package app.ralnotor.demo

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start command of the README (mvn test -Dtest=StartApp): not a test, so surefire skips it otherwise. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule(order = 0) val server = DemoServerRule()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        app.waitUntil(15_000) { app.onAllNodesWithText("Available", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // The unmerged tree lists the texts inside buttons and cards node by node, instead of
        // merged into their parents.
        val texts = app.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("RalnoTor shows:\n" + texts.joinToString("\n") { "  $it" })
    }
}
