// Stand-in for Google's code scanner (Play services and the camera, a device that cannot be had
// here). The "camera" is a queue: a run or a test puts barcodes in front of it, and each scan
// completes with the next one, or is cancelled, as a user backing out, when none is there.
package com.google.mlkit.vision.codescanner

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode

object GmsBarcodeScanning {
    val inFrontOfCamera = ArrayDeque<Barcode>()

    fun getClient(context: Context, options: GmsBarcodeScannerOptions) = GmsBarcodeScanner()
}

class GmsBarcodeScanner internal constructor() {
    fun startScan(): Task<Barcode> =
        GmsBarcodeScanning.inFrontOfCamera.removeFirstOrNull()?.let { Tasks.forResult(it) } ?: Tasks.forCanceled()
}
