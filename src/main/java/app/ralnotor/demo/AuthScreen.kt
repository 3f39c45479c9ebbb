/*
 * Draws the sign-in, invitation sign-up and account recovery flow as one scrolling screen whose
 * middle part is chosen by the controller's current step. AuthScreen holds a single AuthController
 * and hands it, along with the caller's passkey and scan callbacks, to one private composable per
 * step. Each step keeps its own text inputs and passes them to a controller method, and that
 * method moves state.step on. Shared helpers for the title, card, button, error text and small
 * actions give every step the same layout, and the colour values at the end style them.
 */
package app.ralnotor.demo

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The screen never calls the passkey or scan callbacks itself; it only passes them to controller
 * methods. onCreatePasskey and onGetPasskey take a String and a two-String callback. onScanInvite
 * takes a callback that receives the scanned text. The finished AuthSession reaches the caller
 * only through onAuthenticated.
 */
@Composable fun AuthScreen(
    onCreatePasskey: (String, (String, String) -> Unit) -> Unit,
    onGetPasskey: (String, (String, String) -> Unit) -> Unit,
    onScanInvite: ((String) -> Unit) -> Unit,
    onAuthenticated: (AuthSession) -> Unit,
) {
    // Kept for as long as AuthScreen stays composed, so the step and inputs survive recomposition.
    // DisposableEffect(Unit) runs once and closes the controller when the screen leaves composition.
    val controller = remember { AuthController() }
    DisposableEffect(Unit) { ControllerDisposable(controller) }
    // Block screenshots and screen recording while recovery codes are visible
    SecureScreenProtection(controller.state.step == AuthStep.RecoveryCodes)
    // The background comes before the system-bar paddings, so the colour fills the area behind the
    // status and navigation bars while the content is inset from them.
    Box(Modifier.fillMaxSize().background(AuthCloud).statusBarsPadding().navigationBarsPadding()) {
        // verticalScroll is applied before padding, so the padding scrolls with the content. The
        // scrolling lets the taller steps, such as the recovery code list, fit on short screens or
        // with the keyboard open.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AuthBrand()
            Spacer(Modifier.height(28.dp))
            // When state.step changes, the old step leaves composition and its remembered inputs
            // are dropped. Returning to a step therefore starts with empty fields.
            when (controller.state.step) {
                AuthStep.Entry -> EntryStep(controller, onGetPasskey, onAuthenticated)
                AuthStep.Invite -> InviteStep(controller, onScanInvite)
                AuthStep.Code -> CodeStep(controller, onCreatePasskey)
                // Both passkey steps show only a spinner and offer no action. The screen leaves
                // them only when the controller changes the step.
                AuthStep.Passkey -> PasskeyStep("Creating your passkey…")
                AuthStep.LoginPasskey -> PasskeyStep("Opening your wallet…")
                AuthStep.RecoverEmail -> RecoverEmailStep(controller)
                AuthStep.RecoverVerify -> RecoverVerifyStep(controller, onCreatePasskey)
                AuthStep.RecoverPasskey -> RecoverPasskeyStep(controller, onCreatePasskey)
                AuthStep.RecoveryCodes -> RecoveryCodesStep(controller, onAuthenticated)
            }
        }
    }
}

@Composable private fun EntryStep(
    controller: AuthController, onGetPasskey: (String, (String, String) -> Unit) -> Unit, onAuthenticated: (AuthSession) -> Unit,
) {
    AuthTitle("Sign in", "Open your RalnoTor wallet")
    Spacer(Modifier.height(28.dp))
    AuthCard { PasskeyBadge() }
    AuthError(controller.state.error)
    // login is given both the passkey retrieval callback and onAuthenticated, so it can finish
    // sign-in from this step. While state.busy is true the button is disabled.
    AuthButton("Sign in with Passkey", controller.state.busy) { controller.login(onGetPasskey, onAuthenticated) }
    // These are bound references, so each tap calls the method on this same controller instance.
    SmallAction("Recover access", controller::showRecovery)
    SmallAction("I have an invitation", controller::showInvitation)
}

@Composable private fun AuthBrand() {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Card(modifier = Modifier.size(64.dp), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = AuthSurface), elevation = CardDefaults.cardElevation(defaultElevation = 5.dp)) {
            Box(contentAlignment = Alignment.Center) { Text("!", color = DarkButton, fontSize = 32.sp, fontWeight = FontWeight.SemiBold) }
        }
        Text("RalnoTor", modifier = Modifier.padding(start = 14.dp), color = AuthNavy, fontSize = 28.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-1).sp)
        // The weighted spacer takes the remaining width, which pushes the round dot to the right
        // edge of the row.
        Spacer(Modifier.weight(1f))
        Box(Modifier.size(12.dp).background(AuthGreen, CircleShape))
    }
}

@Composable private fun InviteStep(controller: AuthController, onScanInvite: ((String) -> Unit) -> Unit) {
    var invite by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    AuthTitle("Create account", "Enter your invitation and email")
    Spacer(Modifier.height(28.dp))
    AuthCard {
        // Each edit clears the controller's error, so a message from the last attempt disappears
        // once the user changes the input.
        OutlinedTextField(invite, { invite = it; controller.clearError() }, Modifier.fillMaxWidth(), label = { Text("Invitation") }, singleLine = true, shape = RoundedCornerShape(16.dp))
        Row(Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
            // The scanned text is trimmed before it replaces the field. Unlike typing, this path
            // does not call clearError.
            SmallAction("Scan invite") { onScanInvite { invite = it.trim() } }
        }
        OutlinedTextField(email, { email = it; controller.clearError() }, Modifier.fillMaxWidth().padding(top = 18.dp), label = { Text("Email") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), singleLine = true, shape = RoundedCornerShape(16.dp))
    }
    AuthError(controller.state.error)
    // start receives the field values as they stand, and this composable does no checking of them.
    AuthButton("Continue", controller.state.busy) { controller.start(invite, email) }
    SmallAction("Back", controller::backToEntry)
}

@Composable private fun CodeStep(
    controller: AuthController, onCreatePasskey: (String, (String, String) -> Unit) -> Unit,
) {
    var code by remember { mutableStateOf("") }
    // The subtitle shows the email that the controller kept in its state, not a local field.
    AuthTitle("Check your email", controller.state.email)
    Spacer(Modifier.height(28.dp))
    AuthCard {
        Text("6-digit code", color = AuthMuted, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        // Only digits are kept and the value is capped at six. For example, pasting "12 34-567"
        // keeps the digits "1234567", and take(6) leaves "123456".
        OutlinedTextField(code, { code = it.filter(Char::isDigit).take(6); controller.clearError() }, Modifier.fillMaxWidth().padding(top = 10.dp), textStyle = MaterialTheme.typography.headlineMedium.copy(color = AuthDeep, fontWeight = FontWeight.Bold, letterSpacing = 8.sp, textAlign = TextAlign.Center), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), singleLine = true, shape = RoundedCornerShape(16.dp))
    }
    AuthError(controller.state.error)
    // verify is given onCreatePasskey because this button is what starts passkey creation after
    // the code is checked.
    AuthButton("Create wallet", controller.state.busy) { controller.verify(code, onCreatePasskey) }
    SmallAction("Use another email", controller::backToInvite)
}

/**
 * A shared busy view used by three steps, with only the title text changing between them.
 */
@Composable private fun PasskeyStep(title: String) {
    Column(Modifier.fillMaxWidth().padding(top = 70.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(112.dp).background(AuthNavy, RoundedCornerShape(16.dp)), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = AuthGreen, strokeWidth = 5.dp)
        }
        Text(title, modifier = Modifier.padding(top = 26.dp), color = AuthDeep, fontSize = 27.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable private fun RecoverEmailStep(controller: AuthController) {
    var email by remember { mutableStateOf("") }
    AuthTitle("Recover account", "Enter the email linked to your account")
    Spacer(Modifier.height(28.dp))
    AuthCard { OutlinedTextField(email, { email = it; controller.clearError() }, Modifier.fillMaxWidth(), label = { Text("Email") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), singleLine = true, shape = RoundedCornerShape(16.dp)) }
    AuthError(controller.state.error)
    AuthButton("Send code", controller.state.busy) { controller.startRecovery(email) }
    SmallAction("Back", controller::backToEntry)
}

@Composable private fun RecoverVerifyStep(
    controller: AuthController, onCreatePasskey: (String, (String, String) -> Unit) -> Unit,
) {
    var emailCode by remember { mutableStateOf("") }
    var recoveryCode by remember { mutableStateOf("") }
    AuthTitle("Verify recovery", controller.state.email)
    Spacer(Modifier.height(24.dp))
    AuthCard {
        Text("Code from email", color = AuthMuted, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        // This uses the same digit filter and six-digit cap as CodeStep.
        OutlinedTextField(emailCode, { emailCode = it.filter(Char::isDigit).take(6); controller.clearError() }, Modifier.fillMaxWidth().padding(top = 10.dp), textStyle = MaterialTheme.typography.headlineMedium.copy(color = AuthDeep, fontWeight = FontWeight.Bold, letterSpacing = 8.sp, textAlign = TextAlign.Center), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), singleLine = true, shape = RoundedCornerShape(16.dp))
        Text("Recovery code", modifier = Modifier.padding(top = 20.dp), color = AuthMuted, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        // The recovery code is uppercased and stripped of all whitespace, with no length cap. For
        // example, " abcd efgh-" becomes "ABCDEFGH-"; hyphens are kept to match the placeholder
        // format.
        OutlinedTextField(recoveryCode, { recoveryCode = it.uppercase().filterNot(Char::isWhitespace); controller.clearError() }, Modifier.fillMaxWidth().padding(top = 10.dp), placeholder = { Text("XXXX-XXXX-XXXX-XXXX-XXXX-XXXX") }, singleLine = true, shape = RoundedCornerShape(16.dp))
    }
    AuthError(controller.state.error)
    // Both codes are sent together with onCreatePasskey, so a successful check can go straight on
    // to making the new passkey.
    AuthButton("Create new Passkey", controller.state.busy) { controller.verifyRecovery(emailCode, recoveryCode, onCreatePasskey) }
    SmallAction("Use another email", controller::restartRecovery)
}

@Composable private fun RecoverPasskeyStep(
    controller: AuthController, onCreatePasskey: (String, (String, String) -> Unit) -> Unit,
) {
    // While the controller is busy, this step shows the spinner view. The retry layout appears
    // only once busy is cleared, for example after an error.
    if (controller.state.busy) PasskeyStep("Creating a new Passkey…")
    else {
        AuthTitle("Create a new passkey", "Use it to sign in after recovery")
        Spacer(Modifier.height(28.dp))
        AuthCard { PasskeyBadge() }
        AuthError(controller.state.error)
        // busy is passed as false because the busy case is already handled above, so this button
        // is never shown disabled.
        AuthButton("Try again", false) { controller.retryRecoveryPasskey(onCreatePasskey) }
    }
}

@Composable private fun RecoveryCodesStep(controller: AuthController, onAuthenticated: (AuthSession) -> Unit) {
    // The context is read during composition because the clickable lambda below is not composable
    // and cannot read LocalContext itself.
    val context = LocalContext.current
    AuthTitle("Recovery codes", "Save these codes before continuing")
    Spacer(Modifier.height(22.dp))
    AuthCard {
        // Rows are numbered from index + 1, so the first code shows as 1.
        controller.state.recoveryCodes.forEachIndexed { index, code ->
            Row(
                Modifier.fillMaxWidth().padding(vertical = 6.dp).background(AuthCloud, RoundedCornerShape(16.dp))
                    .clickable { copySensitiveText(context, "RalnoTor recovery code", code) }
                    .padding(horizontal = 14.dp, vertical = 15.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Box(Modifier.size(30.dp).background(AuthGreen, CircleShape), contentAlignment = Alignment.Center) {
                    Text("${index + 1}", color = AuthDeep, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
                Text(code, modifier = Modifier.weight(1f).padding(start = 12.dp), color = AuthNavy, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, textAlign = TextAlign.Center)
            }
        }
    }
    Text("Save them somewhere private. Tap one code to copy it. The clipboard clears after 60 seconds.", modifier = Modifier.padding(top = 16.dp), color = AuthMuted, fontSize = 13.sp)
    // complete is given onAuthenticated, so the session reaches the caller only after the user
    // confirms here.
    AuthButton("I saved them", false) { controller.complete(onAuthenticated) }
}

@Composable private fun AuthTitle(title: String, subtitle: String) {
    Text(title, color = AuthDeep, fontSize = 30.sp, fontWeight = FontWeight.SemiBold, lineHeight = 36.sp)
    Text(subtitle, modifier = Modifier.padding(top = 8.dp), color = AuthMuted, fontSize = 16.sp)
}

@Composable private fun AuthCard(content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = AuthSurface), elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)) {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content = content)
    }
}

/**
 * The height includes the 12dp top padding, so the visible button is 52dp tall. When busy, the
 * button is disabled and its label is replaced by a small spinner.
 */
@Composable private fun AuthButton(text: String, busy: Boolean, onClick: () -> Unit) {
    Button(onClick, modifier = Modifier.fillMaxWidth().height(64.dp).padding(top = 12.dp), enabled = !busy, shape = RoundedCornerShape(16.dp), colors = ButtonDefaults.buttonColors(containerColor = AuthNavy, contentColor = Color.White)) {
        if (busy) CircularProgressIndicator(Modifier.size(22.dp), color = AuthGreen, strokeWidth = 3.dp) else Text(text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * This is a Button with a transparent container, so it looks like text but keeps the button's
 * padding and touch target.
 */
@Composable private fun SmallAction(text: String, onClick: () -> Unit) {
    Button(onClick, colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent, contentColor = AuthNavy)) {
        Text(text, fontWeight = FontWeight.Bold)
    }
}

@Composable private fun AuthError(error: String?) {
    // A null error draws nothing and reserves no space, so an error that appears pushes the button
    // below it down.
    if (error != null) Text(error, modifier = Modifier.padding(top = 12.dp), color = AuthRed, fontSize = 13.sp)
}

private val AuthNavy = Color(0xFF6850A4)
private val AuthDeep = Color(0xFF293248)
private val AuthGreen = Color(0xFF8FD3B3)
private val AuthCloud = Color(0xFFF2F2F7)
private val AuthSurface = Color(0xFFFCFCFA)
/**
 * Unlike the other colours this one is internal, so other code in the module can use it.
 */
internal val AuthMuted = Color(0xFF617087)
private val AuthRed = Color(0xFFB63A4A)
