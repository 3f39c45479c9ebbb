// Stand-in for Google's code scanner (a Play services module driving the camera, a device that
// cannot be had here): the one barcode member that MainActivity reads.
package com.google.mlkit.vision.barcode.common

class Barcode(val rawValue: String?) {
    companion object {
        const val FORMAT_QR_CODE = 256
    }
}
