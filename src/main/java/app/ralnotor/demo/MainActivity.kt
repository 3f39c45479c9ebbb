/*
 * Sets up an edge-to-edge Compose screen and gives KodaApp a scan action that opens the Play
 * services scanner for QR codes only, with auto zoom. Results come back solely through the two
 * callbacks KodaApp supplies.
 */
package app.ralnotor.demo

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            KodaApp { onValue, onError ->
                launchScanner(onValue, onError)
            }
        }
    }

    private fun launchScanner(onValue: (String) -> Unit, onError: (String) -> Unit) {
        val options = GmsBarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .enableAutoZoom()
            .build()
        // A null raw value on success, a cancellation and a failure all go to onError. A failure
        // falls back to fixed text when the exception has no message.
        GmsBarcodeScanning.getClient(this, options).startScan()
            .addOnSuccessListener { barcode -> barcode.rawValue?.let(onValue) ?: onError("QR code has no readable payload") }
            .addOnCanceledListener { onError("Scan cancelled") }
            .addOnFailureListener { error -> onError(error.localizedMessage ?: "Scanner is temporarily unavailable") }
    }
}
