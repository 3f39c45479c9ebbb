/*
 * Draws the demo wallet in Compose from one KodaController. KodaApp reads the controller's state
 * and picks a loading screen, a wallet-unavailable screen with Retry, or the tabbed scaffold; each
 * tab screen reads that same state and passes user actions back to the controller through objects
 * used as callbacks. KodaScaffold holds a header with the online dot, a scrolling middle that
 * shows any error above the active tab, and a bottom bar built from KodaTab's entries. Amounts
 * arrive as strings of integer units with a decimals count and become text through BigDecimal, so
 * no floating point is involved. Shared pieces (title, card, button, error line, choice row) and
 * the palette keep the screens' look in one place.
 */
package app.ralnotor.demo

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The app's root: creates the controller, closes it when the app leaves composition, and hands
 * its calls to the screens. onScan opens the code scanner with a value and an error callback.
 */
@Composable
fun KodaApp(onScan: ((String) -> Unit, (String) -> Unit) -> Unit) {
    val controller = remember { KodaController() }
    // remember keeps one controller across recompositions, and a new one is made only when KodaApp
    // enters composition again. Because the DisposableEffect is keyed on that same object, its
    // setup runs once and its disposal runs when KodaApp leaves composition, not on each
    // recomposition.
    DisposableEffect(controller) { KodaAppOnDispose(controller) }
    val state = controller.state
    Box(Modifier.fillMaxSize().background(KodaCloud).statusBarsPadding().navigationBarsPadding()) {
        // The branches are tried in order. While starting, only the spinner shows, whatever
        // session and error hold. After that, a null session gives the error screen with Retry,
        // and only a present session reaches the tabs.
        when {
            state.starting -> Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator(color = KodaNavy, strokeWidth = 5.dp)
                Text("Opening your demo wallet…", modifier = Modifier.padding(top = 20.dp), color = KodaMuted, fontSize = 14.sp)
            }
            state.session == null -> Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
                KodaTitle("Wallet unavailable")
                KodaError(state.error)
                // Retry is disabled while state.busy is true, because KodaButton sets enabled to
                // !busy. The error above it is the same state.error that the tabbed screens show.
                KodaButton("Retry", state.busy, KodaAppCreateWallet(controller))
            }
            else -> KodaScaffold(state, KodaScaffoldSelect(controller)) {
                // The tab decides which screen fills the scaffold's middle. A KodaTab entry added
                // later shows up in the bottom bar by itself through KodaTab.entries, but it still
                // needs a branch here.
                when (state.tab) {
                    KodaTab.Home -> HomeScreen(state)
                    KodaTab.Wallet -> WalletScreen(state)
                    // Only the Pay screen gets the controller and onScan themselves, since it
                    // wires several actions; the other screens each get single callbacks built
                    // around the controller.
                    KodaTab.Pay -> PayScreen(state, controller, onScan)
                    KodaTab.Activity -> ActivityScreen(state, ActivityScreenRefresh(controller))
                    KodaTab.Profile -> ProfileScreen(state, ProfileScreenCreateWallet(controller))
                }
            }
        }
    }
}

/**
 * Lays a tab page out in three bands. A fixed header holds the brand and an online or offline dot.
 * A scrolling middle shows state.error above the page content. A bottom bar has one selectable
 * label per KodaTab entry and reports taps through onSelect.
 */
@Composable private fun KodaScaffold(state: KodaUiState, onSelect: (KodaTab) -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(R.drawable.brand_mark), contentDescription = null, modifier = Modifier.size(32.dp))
            Text("RalnoTor", modifier = Modifier.padding(start = 12.dp), color = KodaNavy, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.weight(1f))
            Box(Modifier.size(10.dp).background(if (state.online) KodaGreen else KodaRed, CircleShape))
            Text(if (state.online) "Online" else "Offline", modifier = Modifier.padding(start = 6.dp), color = KodaMuted, fontSize = 13.sp)
        }
        // weight(1f) gives the middle whatever height the header and bar leave, which keeps the
        // bar at the bottom even for short pages. The padding comes after verticalScroll, so it
        // lies inside the scrolled content, and the error line scrolls away with the page.
        Column(Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 24.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            KodaError(state.error)
            content()
        }
        Row(Modifier.fillMaxWidth().background(KodaSurface).padding(8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            // Each label is the entry's name exactly as written, in declaration order, so renaming
            // an entry changes the text that MainActivityTest clicks by. selectable marks the
            // current tab as selected in semantics.
            KodaTab.entries.forEach { tab ->
                Text(
                    tab.name,
                    modifier = Modifier.selectable(selected = state.tab == tab, onClick = { onSelect(tab) }).padding(horizontal = 6.dp, vertical = 12.dp),
                    color = if (state.tab == tab) KodaNavy else KodaMuted,
                    fontSize = 12.sp,
                    fontWeight = if (state.tab == tab) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
    }
}

@Composable private fun HomeScreen(state: KodaUiState) {
    KodaTitle("Overview")
    BalanceCard(state.balance)
}

/**
 * The dark address card gets its content as a ready-made composable that takes nothing from state.
 * Below it comes the same BalanceCard that Home shows.
 */
@Composable private fun WalletScreen(state: KodaUiState) {
    KodaTitle("Demo wallet")
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = KodaDeep), content = ComposableSingletonsKodaAppKt.demoAddressCard)
    Spacer(Modifier.height(16.dp))
    BalanceCard(state.balance)
}

/**
 * Always shows the DEMO_USDC label, and shows the available and reserved lines only once a balance
 * is loaded; with balance null the card keeps just its label. Both amounts are integer unit
 * strings scaled by balance.decimals.
 */
@Composable private fun BalanceCard(balance: DemoBalance?) {
    KodaCard {
        Text("DEMO_USDC", color = KodaMuted, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        if (balance != null) {
            Text("Available ${formatUnits(balance.availableUnits, balance.decimals)}", modifier = Modifier.padding(top = 8.dp), color = KodaDeep, fontSize = 26.sp, fontWeight = FontWeight.SemiBold)
            Text("Reserved ${formatUnits(balance.reservedUnits, balance.decimals)}", modifier = Modifier.padding(top = 4.dp), color = KodaMuted, fontSize = 14.sp)
        }
    }
}

/**
 * Shows one of three stages, checked in order: a finished payment with Done, a quote with Confirm
 * and Cancel, or else the scan and demo QR buttons. A payment therefore hides a quote that is
 * still set. Under every stage it lists payment wallets and provider currencies as choices, so
 * both can change while a quote is on screen.
 */
@Composable private fun PayScreen(state: KodaUiState, controller: KodaController, onScan: ((String) -> Unit, (String) -> Unit) -> Unit) {
    KodaTitle("Pay a merchant")
    // The ≈ line needs the active code to match one of providerCurrencies. With no match, or an
    // empty list, currency is null and the line is left out.
    val currency = state.providerCurrencies.firstOrNull { it.code == state.activeCurrencyCode }
    val payment = state.payment
    val quote = state.quote
    when {
        payment != null -> {
            KodaCard {
                Text(payment.merchant, color = KodaDeep, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                Text("Status ${payment.status}", modifier = Modifier.padding(top = 6.dp), color = KodaMuted, fontSize = 14.sp)
                Text("Paid ${formatUnits(payment.debitUnits, payment.decimals)} DEMO_USDC", modifier = Modifier.padding(top = 6.dp), color = KodaDeep, fontSize = 16.sp)
            }
            // Done and Cancel pass false for busy, so they stay enabled even while a request runs;
            // Confirm and the scan buttons are disabled then.
            KodaButton("Done", false, PayScreenDismissPayment(controller))
        }
        quote != null -> {
            KodaCard {
                Text(quote.merchant, color = KodaDeep, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                Text("Debit ${formatUnits(quote.debitUnits, quote.decimals)} DEMO_USDC", modifier = Modifier.padding(top = 6.dp), color = KodaDeep, fontSize = 16.sp)
                Text("Fee ${formatUnits(quote.feeUnits, quote.decimals)} DEMO_USDC", modifier = Modifier.padding(top = 4.dp), color = KodaMuted, fontSize = 14.sp)
                if (currency != null) {
                    // convert scales the debit (amount plus fee, not the amount alone) by
                    // decimals, multiplies it by unitsPerUsdt and rounds half up to two places.
                    // For example, 12.625 at a rate of 5 gives 63.125 and shows as 63.13.
                    Text("≈ ${currency.symbol} ${convert(quote.debitUnits, quote.decimals, currency.unitsPerUsdt)} ${currency.code}", modifier = Modifier.padding(top = 4.dp), color = KodaMuted, fontSize = 14.sp)
                }
            }
            KodaButton("Confirm", state.busy, PayScreenConfirmPayment(controller))
            KodaButton("Cancel", false, PayScreenClearPayment(controller))
        }
        else -> {
            // onScan receives two callbacks. The first takes the scanned value and prepares a
            // quote from it; the second takes an error text to show.
            KodaButton("Scan QR", state.busy) { onScan(KodaAppPrepareQuote(controller), KodaAppShowError(controller)) }
            // true picks the success example QR and false the failure one; MainActivityTest
            // expects Corner Coffee Demo and Harbor Electronics Demo from them.
            KodaButton("Demo QR: success", state.busy) { controller.useDemoQr(true) }
            KodaButton("Demo QR: failure", state.busy) { controller.useDemoQr(false) }
        }
    }
    Text("Payment wallet", modifier = Modifier.padding(top = 20.dp), color = KodaMuted, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    // A row is selected when its id equals activePaymentWalletId. A tap only asks the controller,
    // which, as KodaControllerTest checks, keeps its current choice for an id it does not know.
    state.paymentWallets.forEach { wallet ->
        Choice("${wallet.name} · ${wallet.network} · ${wallet.asset}", wallet.id == state.activePaymentWalletId) { controller.selectPaymentWallet(wallet.id) }
    }
    Text("Provider currency", modifier = Modifier.padding(top = 20.dp), color = KodaMuted, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    state.providerCurrencies.forEach { option ->
        Choice("${option.code} ${option.symbol} · ${option.country}", option.code == state.activeCurrencyCode) { controller.selectPaymentCurrency(option.code) }
    }
}

/**
 * A full-width choice row built as background, then selectable, then inner padding. This way the
 * rounded tint and the tap area cover the whole row, while the 8 dp top gap outside stays
 * untinted. selectable also sets the Selected semantics that assertIsSelected reads.
 */
@Composable private fun Choice(text: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(top = 8.dp).background(if (selected) KodaNavy else KodaSurface, RoundedCornerShape(16.dp))
            .selectable(selected = selected, onClick = onClick).padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text, color = if (selected) Color.White else KodaDeep, fontSize = 14.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
    }
}

/**
 * Lists state.activity in the order the state holds it, one card per item with a spacer after
 * each, and ends with Refresh, which is disabled while busy. An empty list leaves only the title
 * and the button.
 */
@Composable private fun ActivityScreen(state: KodaUiState, onRefresh: () -> Unit) {
    KodaTitle("Recent activity")
    state.activity.forEach { item ->
        KodaCard {
            Text(item.title, color = KodaDeep, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text("${item.status} · ${formatUnits(item.units, item.decimals)} DEMO_USDC", modifier = Modifier.padding(top = 4.dp), color = KodaMuted, fontSize = 14.sp)
        }
        Spacer(Modifier.height(8.dp))
    }
    KodaButton("Refresh", state.busy, onRefresh)
}

@Composable private fun ProfileScreen(state: KodaUiState, onCreateWallet: () -> Unit) {
    KodaTitle("Your profile")
    KodaCard {
        Text("Demo user", color = KodaMuted, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        // orEmpty turns a missing session into empty text; KodaApp reaches this screen only when
        // session is not null.
        Text(state.session?.userId.orEmpty(), modifier = Modifier.padding(top = 6.dp), color = KodaDeep, fontSize = 14.sp)
    }
    KodaButton("New demo wallet", state.busy, onCreateWallet)
}

@Composable private fun KodaTitle(title: String) {
    Text(title, modifier = Modifier.padding(vertical = 12.dp), color = KodaDeep, fontSize = 28.sp, fontWeight = FontWeight.SemiBold)
}

@Composable private fun KodaCard(content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = KodaSurface), elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)) {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content = content)
    }
}

/**
 * Every action button is full width and 64 dp tall, with its top 12 dp as padding inside that
 * height, so the drawn button is 52 dp with a 12 dp gap above it. enabled is !busy, so passing
 * state.busy turns the button off while a request runs.
 */
@Composable private fun KodaButton(text: String, busy: Boolean, onClick: () -> Unit) {
    Button(onClick, modifier = Modifier.fillMaxWidth().height(64.dp).padding(top = 12.dp), enabled = !busy, shape = RoundedCornerShape(16.dp), colors = ButtonDefaults.buttonColors(containerColor = KodaNavy, contentColor = Color.White)) {
        Text(text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Shows error in red with 12 dp above and below; null shows nothing and takes no space.
 */
@Composable private fun KodaError(error: String?) {
    if (error != null) Text(error, modifier = Modifier.padding(vertical = 12.dp), color = KodaRed, fontSize = 13.sp)
}

/** A chip on the dark demo address card. */
@Composable internal fun DemoChip(text: String) {
    // White at 12 percent alpha, which reads as a light tint over the dark card behind the chip.
    Text(text, modifier = Modifier.background(Color.White.copy(alpha = 0.12f), RoundedCornerShape(16.dp)).padding(horizontal = 10.dp, vertical = 5.dp), color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
}

/** Shown in AuthScreen's cards where a passkey signs in. */
@Composable internal fun PasskeyBadge() {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Box(Modifier.size(44.dp).background(KodaNavy, CircleShape), contentAlignment = Alignment.Center) {
            Box(Modifier.size(12.dp).background(KodaGreen, CircleShape))
        }
        Column(Modifier.padding(start = 14.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("Passkey", color = KodaDeep, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text("Your screen lock confirms it's you.", color = KodaMuted, fontSize = 13.sp)
        }
    }
}

/** Unit strings scaled by decimals, without floating point: ("12500000", 6) gives "12.50". */
private fun formatUnits(units: String, decimals: Int): String {
    // movePointLeft divides by ten to the power of decimals without rounding, then
    // stripTrailingZeros drops the zeros left over. For example, "100000000" with 6 becomes
    // 100.000000, then 1E+2 with scale −2.
    val value = BigDecimal(units).movePointLeft(decimals).stripTrailingZeros()
    // A scale under 2 is raised to 2, which only adds zeros, while a longer scale is kept: 1E+2
    // prints "100.00" and 12.625 stays "12.625". Units that are not a number make the BigDecimal
    // constructor throw NumberFormatException during composition.
    return (if (value.scale() < 2) value.setScale(2) else value).toPlainString()
}

/** A DEMO_USDC amount in a provider currency at its unitsPerUsdt, to the cent. */
private fun convert(units: String, decimals: Int, unitsPerUsdt: String): String =
    BigDecimal(units).movePointLeft(decimals).multiply(BigDecimal(unitsPerUsdt)).setScale(2, RoundingMode.HALF_UP).toPlainString()

/**
 * KodaGreen and DarkButton are internal, so other files of the module can use them; the other
 * colours are private to this file.
 */
internal val KodaGreen = Color(0xFF8FD3B3)
internal val DarkButton = Color(0xFF293248)
private val KodaNavy = Color(0xFF6850A4)
private val KodaDeep = Color(0xFF293248)
private val KodaCloud = Color(0xFFF2F2F7)
private val KodaSurface = Color(0xFFFCFCFA)
private val KodaMuted = Color(0xFF617087)
private val KodaRed = Color(0xFFB63A4A)
