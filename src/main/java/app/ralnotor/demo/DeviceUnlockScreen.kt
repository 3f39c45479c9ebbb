/*
 * Draws a full-screen gate that asks the user to pass the Android screen lock before the wallet
 * opens. One flag, deviceLockAvailable, drives the hint text, the button label and the callback
 * the button fires, so all three always match. The composable keeps no state of its own. The
 * caller decides whether a lock is available and what each callback does, and the screen changes
 * only when it is given a new flag value.
 */
package app.ralnotor.demo

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Colour palette for this screen only, kept private so other screens cannot depend on it.
 */
private val UnlockBackground = Color(0xFFF2F2F7)
private val UnlockSurface = Color(0xFFFCFCFA)
private val UnlockNavy = Color(0xFF6850A4)
private val UnlockDeep = Color(0xFF293248)
private val UnlockGreen = Color(0xFF8FD3B3)
private val UnlockMuted = Color(0xFF617087)

/**
 * Neither callback runs during composition; each runs only from a button tap, and only one of them
 * is wired at a time.
 */
@Composable
fun DeviceUnlockScreen(
    deviceLockAvailable: Boolean,
    onUnlock: () -> Unit,
    onOpenSecuritySettings: () -> Unit,
) {
    // The background is applied before any padding, so it fills the whole screen behind the system
    // bars. The bar insets come next, then the extra 24dp margin, which keeps the card clear of
    // both bars.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(UnlockBackground)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Zero elevation leaves the card flat, so only its surface colour sets it apart from the
        // screen background.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = UnlockSurface),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        ) {
            // Vertical gaps come from each child's own top padding and the spacer rather than from
            // the arrangement.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(28.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The content description lets accessibility services announce the logo. Fit
                // scales the drawable to fit inside 82dp and keeps its aspect ratio.
                Image(
                    painter = painterResource(R.drawable.brand_mini),
                    contentDescription = "RalnoTor",
                    modifier = Modifier.size(82.dp),
                    contentScale = ContentScale.Fit,
                )
                Text(
                    text = "RalnoTor",
                    modifier = Modifier.padding(top = 20.dp),
                    color = UnlockDeep,
                    fontSize = 27.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The same flag picks the hint text, so it never asks for a confirmation the
                // device cannot perform.
                Text(
                    text = if (deviceLockAvailable) {
                        "Confirm your Android screen lock to open your wallet."
                    } else {
                        "Set an Android screen lock before opening your wallet."
                    },
                    modifier = Modifier.padding(top = 9.dp),
                    color = UnlockMuted,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp,
                )
                Spacer(modifier = Modifier.height(25.dp))
                // With the flag false, a tap sends the user to the security settings and never
                // attempts an unlock.
                Button(
                    onClick = if (deviceLockAvailable) onUnlock else onOpenSecuritySettings,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(58.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = UnlockNavy,
                        contentColor = Color.White,
                    ),
                ) {
                    // The corner radius of 5dp is more than half of the 9dp size. It is clamped to
                    // 4.5dp, so the box draws as a round dot.
                    Box(
                        modifier = Modifier
                            .size(9.dp)
                            .background(UnlockGreen, RoundedCornerShape(5.dp)),
                    )
                    // Button content is laid out as a row, so the dot sits to the left. The 10dp
                    // start padding separates it from the label.
                    Text(
                        text = if (deviceLockAvailable) "Unlock wallet" else "Open Android settings",
                        modifier = Modifier.padding(start = 10.dp),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}
