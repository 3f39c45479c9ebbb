// Stand-in for Google's code scanner options: what MainActivity builds, kept and not interpreted.
package com.google.mlkit.vision.codescanner

class GmsBarcodeScannerOptions private constructor(val formats: List<Int>, val autoZoom: Boolean) {
    class Builder {
        private var formats = listOf<Int>()
        private var autoZoom = false

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int) = apply { formats = listOf(format) + moreFormats.toList() }
        fun enableAutoZoom() = apply { autoZoom = true }
        fun build() = GmsBarcodeScannerOptions(formats, autoZoom)
    }
}
