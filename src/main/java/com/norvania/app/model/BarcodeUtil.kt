/*
 * Draws an EAN-13 barcode into an ImageView. genBarcode validates the digits with checkSum, has
 * ZXing encode them into a BitMatrix sized from dimension resources, then turns the matrix into
 * black and white ARGB pixels wrapped in a Bitmap. Null, empty or failing input leaves the
 * ImageView unchanged.
 */
package com.norvania.app.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.norvania.app.R

object BarcodeUtil {
    @Throws(WriterException::class)
    fun genBarcode(barcodeData: String?, imageBarcode: ImageView, context: Context) {
        if (barcodeData != null && !barcodeData.isEmpty()) {
            if (checkSum(barcodeData)) {
                val bmBarcode = createBitmatrix(barcodeData, imageBarcode, context)
                val barcodePixel = setBitmapPixels(bmBarcode)
                val barcodeBitmap = encodeBitmap(barcodePixel, bmBarcode.getWidth(), bmBarcode.getHeight())

                imageBarcode.setImageBitmap(barcodeBitmap)
            }
        }
    }

    /**
     * Empty input counts as valid here, though genBarcode never passes it; any length other than
     * 13 fails.
     */
    fun checkSum(barcode: String): Boolean {
        if (barcode.isEmpty()) {
            return true
        }
        val barcodeLen = barcode.length
        if (barcodeLen != 13) {
            return false
        }
        var sum = 0

        // Digit from the right
        for (i in barcodeLen - 2 downTo 0 step 2) {
            // Subtracting 0x30, the code of '0', maps digit characters to 0–9; any other character
            // falls out of range.
            val dig = barcode[i].toInt() - 0x30
            // Digit range check
            if (dig < 0 || dig > 9) {
                return false
            }
            sum = sum + dig
        }
        sum = sum * 3
        for (i in barcodeLen - 1 downTo 0 step 2) {
            val dig = barcode[i].toInt() - 0x30
            // Digit range check
            if (dig < 0 || dig > 9) {
                return false
            }
            sum = sum + dig
        }
        return sum % 10 == 0
    }

    @Throws(WriterException::class)
    fun createBitmatrix(barcode: String, image: ImageView, context: Context): BitMatrix {
        val writer = MultiFormatWriter()
        return writer.encode(barcode, BarcodeFormat.EAN_13, context.resources.getDimension(R.dimen.width_barcode).toInt(), context.resources.getDimension(R.dimen.height_barcode).toInt())
    }

    fun setBitmapPixels(bitMatrix: BitMatrix): IntArray {
        // Pixels go row by row at y·width+x, filling only the first width·height entries, which
        // encodeBitmap reads with stride width.
        val pixels = IntArray(bitMatrix.width * bitMatrix.height * 2)
        for (y in 0 until bitMatrix.height) {
            val offset = y * bitMatrix.width
            for (x in 0 until bitMatrix.width) {
                pixels[offset + x] = if (bitMatrix.get(x, y))
                    Color.BLACK
                else
                    Color.WHITE
            }
        }
        return pixels
    }

    fun encodeBitmap(pixels: IntArray, width: Int, height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }
}
