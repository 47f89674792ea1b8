package com.app.okasir.utils

import android.graphics.Bitmap

object Utils {

    /**
     * The bitmap as an ESC/POS raster image (GS v 0): one bit per pixel, 1 for a dark pixel, each
     * row rounded up to whole bytes. A pixel less than half opaque counts as white. Returns null
     * when the pixels cannot be read.
     */
    fun decodeBitmap(bmp: Bitmap): ByteArray? {
        return try {
            val width = bmp.width
            val height = bmp.height
            val rowBytes = (width + 7) / 8
            val data = ByteArray(8 + rowBytes * height)
            val head = byteArrayOf(0x1D, 0x76, 0x30, 0,
                (rowBytes and 0xFF).toByte(), (rowBytes shr 8).toByte(),
                (height and 0xFF).toByte(), (height shr 8).toByte())
            head.copyInto(data)
            val pixels = IntArray(width * height)
            bmp.getPixels(pixels, 0, width, 0, 0, width, height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    val c = pixels[y * width + x]
                    val luma = (((c shr 16) and 0xFF) * 299 + ((c shr 8) and 0xFF) * 587 + (c and 0xFF) * 114) / 1000
                    if ((c ushr 24) >= 128 && luma < 128) {
                        val i = 8 + y * rowBytes + x / 8
                        data[i] = (data[i].toInt() or (0x80 shr (x % 8))).toByte()
                    }
                }
            }
            data
        } catch (e: Exception) {
            null
        }
    }
}
