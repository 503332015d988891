/*
 * Encodes a station id as a QR code and wraps the image in a dialog, which the caller still has to
 * show.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Sharing of the base station: a dialog showing the station id as a QR code, for another device
 * to scan.
 */
internal object Share {

    private const val QR_SIZE = 480

    fun generatorQrcodeDialog(context: Context, stationId: Int): Dialog {
        // Encodes the decimal text of the id into a 480 by 480 matrix; the bitmap takes the
        // matrix's own size.
        val matrix = QRCodeWriter().encode(stationId.toString(), BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE)
        val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        // Fills every pixel with its own call on the calling thread, black where the matrix bit is
        // set and white elsewhere.
        for (x in 0 until matrix.width) {
            for (y in 0 until matrix.height) {
                bitmap.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
            }
        }
        val image = ImageView(context)
        image.setImageBitmap(bitmap)
        return Dialog(context).apply {
            setContentView(image)
            setCanceledOnTouchOutside(true)
        }
    }
}
