/*
 * Builds byte sequences for a receipt printer and renders multi-line text into a bitmap 385 pixels
 * wide. The byte arrays are command fragments that callers write to the printer as they are. Most
 * of them are declared var, so any caller can replace one and every later user sees the change.
 * getImageData splits the text on newlines and wraps each line wider than 385 pixels. It records
 * where each chunk goes in a PrintData, sizes a white bitmap to fit the rows, draws them and
 * returns what Utils.decodeBitmap gives back. The two padding helpers copy a bitmap onto a larger,
 * filled canvas.
 */
package com.app.okasir.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.util.logging.Logger

object PrinterCommands {
    val INIT = byteArrayOf(27, 64)
    var FEED_LINE = byteArrayOf(10)
    var SELECT_FONT_A = byteArrayOf(27, 77, 0)
    var SELECT_FONT_B = byteArrayOf(27, 77, 1)
    var SELECT_FONT_C = byteArrayOf(27, 77, 2)
    var SET_BAR_CODE_HEIGHT = byteArrayOf(29, 104, 100)
    var PRINT_BAR_CODE_1 = byteArrayOf(29, 107, 2)
    var SEND_NULL_BYTE = byteArrayOf(0x00)
    var SELECT_PRINT_SHEET: ByteArray = byteArrayOf(0x1B, 0x63, 0x30, 0x02)
    var FEED_PAPER_AND_CUT: ByteArray = byteArrayOf(0x1D, 0x56, 66, 0x00)
    var SELECT_CYRILLIC_CHARACTER_CODE_TABLE: ByteArray = byteArrayOf(0x1B, 0x74, 0x11)
    var SELECT_BIT_IMAGE_MODE: ByteArray = byteArrayOf(0x1B, 0x2A, 33, -128, 0)
    var SET_LINE_SPACING_DEFAULT: ByteArray = byteArrayOf(0x1B, 0x32)
    var SET_LINE_SPACING_0: ByteArray = byteArrayOf(0x1B, 0x33, 0x00)
    var SET_LINE_SPACING_10: ByteArray = byteArrayOf(0x1B, 0x33, 0x0A)
    var SET_LINE_SPACING_24: ByteArray = byteArrayOf(0x1B, 0x33, 0x18)
    var SET_LINE_SPACING_30: ByteArray = byteArrayOf(0x1B, 0x33, 0x1E)
    var TRANSMIT_DLE_PRINTER_STATUS: ByteArray = byteArrayOf(0x10, 0x04, 0x01)
    var TRANSMIT_DLE_OFFLINE_PRINTER_STATUS: ByteArray = byteArrayOf(0x10, 0x04, 0x02)
    var TRANSMIT_DLE_ERROR_STATUS: ByteArray = byteArrayOf(0x10, 0x04, 0x03)
    var TRANSMIT_DLE_ROLL_PAPER_SENSOR_STATUS: ByteArray = byteArrayOf(0x10, 0x04, 0x04)
    var SET_DOUBLE_HEIGHT: ByteArray = byteArrayOf(27, 33, 0x16)
    var SET_DOUBLE_WIDTH: ByteArray = byteArrayOf(27, 33, 0x20)
    var SET_NORMAL: ByteArray = byteArrayOf(27,33,0x00)
    var EMPHASIZE_ON  : ByteArray = byteArrayOf(0x1B,0x45,0x01)
    var EMPHASIZE_OFF  : ByteArray = byteArrayOf(0x1B,0x45,0x00)
    var BOLD_ON  : ByteArray = byteArrayOf(0x1B,0x45,0x01)
    var BOLD_OFF  : ByteArray = byteArrayOf(0x1B,0x45,0x00)


    // Multipurpose printer Command
    val ESC_ALIGN_LEFT = byteArrayOf(0x1B, 0x61, 0x00)
    val ESC_ALIGN_RIGHT = byteArrayOf(0x1B, 0x61, 0x02)
    val ESC_ALIGN_CENTER = byteArrayOf(0x1B, 0x61, 0x01)
    val PRINTE_TEST= byteArrayOf(0x1D,0x28,0x41)

    /**
     * One chunk of text to draw: xPos is its left edge and yPos its baseline, both in bitmap
     * pixels.
     */
    class PrintData(var xPos: Float, var yPos: Float,
                    var strData: String)

    //Convert string to bitmap
    fun getImageData(logger: Logger, stringData: String, align: Paint.Align = Paint.Align.LEFT): ByteArray? {
        // Stays null if any step throws, because the catch drops the exception. For "A\nB\nC" with
        // no wrapping, the baselines are 27, 54 and 81 and the bitmap is 385 by 90, since each
        // extra row adds 27 to the baseline but 30 to the height.
        var bmpData: ByteArray? = null
        try {
            val paint = Paint()
            paint.isAntiAlias = true
            paint.color = Color.BLACK
            paint.textSize = 23f


            //Calc height for bitmap
            var bitmapHeight = 30
            val xPos = 0f
            var yPos = 27f //Margin Top
            // Alignment offset; kept from the previous line unless recomputed
            var xPosT = xPos

            //Calc text width
            val listPaint = ArrayList<PrintData>()
            val bufferStr = stringData.split("\n")
            for (i in bufferStr.indices) {
                var str = bufferStr[i]
                var strSize = paint.measureText(str)
                // Lines of 385 px or less skip wrapping, and 385 matches the bitmap width.
                if (strSize > 385) {
                    // Wrap the line into chunks that fit the paper width
                    while (str.isNotEmpty()) {
                        var strTmp = ""
                        // Cuts one trailing character per pass until the chunk measures 385 px or
                        // less; on the first pass strTmp is empty, so cutting starts from the
                        // whole remainder.
                        while (strSize > 385) {
                            strTmp = if(strTmp.isEmpty()){
                                str.substring(0,str.length-1)
                            }else{
                                strTmp.substring(0,strTmp.length-1)
                            }
                            strSize = paint.measureText(strTmp)
                        }

                        // strTmp stays empty only when the remainder already fits, so this is the
                        // last chunk and the only one that gets aligned; earlier chunks start at
                        // xPos 0.
                        if(strTmp.isEmpty()){
                            if(align==Paint.Align.CENTER){
                                if(strSize<385){
                                    xPosT = (385-strSize)/2
                                }
                            }else if(align==Paint.Align.RIGHT){
                                if(strSize<385){
                                    xPosT = (385-strSize)
                                }
                            }
                            listPaint.add(PrintData(xPosT, yPos, str))
                            str = ""
                        }else {
                            listPaint.add(PrintData(xPos, yPos, strTmp))
                            yPos += 27
                            bitmapHeight += 30
                            // strTmp is a prefix of str, so removing its first occurrence leaves
                            // the text still to be placed, which is then measured for the next
                            // pass.
                            str = str.replaceFirst(strTmp, "")
                            strSize = paint.measureText(str)
                        }
                    }
                } else {
                    // Example: a 185 px line gets xPosT = (385 - 185) / 2 = 100, and right
                    // alignment would give 200. A line of exactly 385 px changes neither.
                    if(align==Paint.Align.CENTER){
                        if(strSize<385){
                            xPosT = (385-strSize)/2
                        }
                    }else if(align==Paint.Align.RIGHT){
                        if(strSize<385){
                            xPosT = (385-strSize)
                        }
                    }
                    listPaint.add(PrintData(xPosT, yPos, str))
                }
                // Only rows after the first grow the bitmap, so one short line, empty input
                // included, gives a bitmap of 385 by 30.
                if (i != bufferStr.size - 1) {
                    yPos += 27
                    bitmapHeight += 30
                }
            }

            //Create bitmap
            val b = Bitmap.createBitmap(385, bitmapHeight, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            // The white fill comes first, so only the drawn text is dark.
            c.drawColor(Color.WHITE)
            for (i in listPaint.indices) {
                c.drawText(listPaint[i].strData, listPaint[i].xPos, listPaint[i].yPos, paint)
            }
            bmpData = Utils.decodeBitmap(b)
        } catch (e: Exception) {

        }
        return bmpData
    }

    /**
     * Fills the larger canvas black and draws Src offset by the padding, so the padding lands on
     * the left and top edges.
     */
    fun pad(Src: Bitmap, padding_x: Int, padding_y: Int): Bitmap {
        val outputimage = Bitmap.createBitmap(
                Src.width + padding_x,
                Src.height + padding_y, Bitmap.Config.ARGB_8888)
        val can = Canvas(outputimage)
        can.drawColor(Color.BLACK)
        can.drawBitmap(Src, padding_x.toFloat(), padding_y.toFloat(), null)
        return outputimage
    }

    /**
     * The original stays at the top-left and only the width grows; the added paddingRight columns
     * keep the fill colour.
     */
    fun addPaddingRightForBitmap(bitmap: Bitmap, paddingRight: Int): Bitmap {
        val result = Bitmap.createBitmap(
            bitmap.width + paddingRight,
            bitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(result)
        canvas.drawColor(Color.RED) // Fill the background with red
        canvas.drawBitmap(
            bitmap,
            0f,
            0f,
            null
        ) // Draw the original bitmap onto the new bitmap
        return result
    }


}
