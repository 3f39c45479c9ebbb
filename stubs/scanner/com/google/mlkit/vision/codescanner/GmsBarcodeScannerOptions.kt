// Stand-in for Google's code scanner options: what MainActivity builds. The stand-in scanner has no
// camera to tune, so the options carry nothing.
package com.google.mlkit.vision.codescanner

class GmsBarcodeScannerOptions private constructor() {
    class Builder {
        fun setBarcodeFormats(format: Int, vararg moreFormats: Int) = this
        fun enableAutoZoom() = this
        fun build() = GmsBarcodeScannerOptions()
    }
}
