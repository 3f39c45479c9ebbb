/*
 * Builds one constant composable card body for a demo TRON address: a green caption, the address,
 * a dimmed disclaimer, then a row of three chips. It reads no state and takes no parameters, so
 * one shared lambda serves every caller.
 */
package app.ralnotor.demo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletonsKodaAppKt {
    /**
     * The lambda runs inside the caller's ColumnScope, and the inner Column's 22 dp padding insets
     * every child from the card edge.
     */
    internal val demoAddressCard: @Composable (ColumnScope.() -> Unit) = {
        Column(
            modifier = Modifier.padding(22.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "TRON DEMO ADDRESS",
                color = KodaGreen,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp,
            )
            // The fixed address text gets its own 11 dp top padding to sit below the caption.
            Text(
                text = "TKodaDemoAddress000000000000000",
                modifier = Modifier.padding(top = 11.dp),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            // Alpha 0.52 on white dims the disclaimer below the address.
            Text(
                text = "Simulation only · this is not a valid on-chain address.",
                modifier = Modifier.padding(top = 8.dp),
                color = Color.White.copy(alpha = 0.52f),
                fontSize = 11.sp,
                lineHeight = 16.sp,
            )
            // The chips sit 8 dp apart, and the row starts 20 dp below the disclaimer.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                DemoChip("TRON")
                DemoChip("Demo USDT")
                DemoChip("12 conf.")
            }
        }
    }
}
