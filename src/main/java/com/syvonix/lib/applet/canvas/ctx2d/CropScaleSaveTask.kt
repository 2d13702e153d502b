/*
 * Crops a region of a bitmap, scales it to the target size and writes the result to a new
 * temporary file in the given directory as PNG or JPEG. The file it returns holds the encoded
 * image.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Bitmap
import com.syvonix.lib.applet.display.BitmapUtils
import java.io.File
import java.io.FileOutputStream

/**
 * 裁剪并缩放画布位图，保存为临时文件
 */
internal class CropScaleSaveTask(
    private val bitmap: Bitmap,
    private val x: Int,
    private val y: Int,
    private val cropWidth: Int,
    private val cropHeight: Int,
    private val targetWidth: Int,
    private val targetHeight: Int,
    private val dir: File,
    private val extension: String,
    private val isPng: IsPngCheck,
    private val quality: Int
) : () -> File {
    override fun invoke(): File {
        // The crop is clamped to what lies right of x and below y: a 100-pixel-wide bitmap with x
        // = 80 and cropWidth = 50 gives w = 20.
        val w = Math.min(cropWidth, bitmap.getWidth() - x)
        val h = Math.min(cropHeight, bitmap.getHeight() - y)
        val cutBitmap = Bitmap.createBitmap(bitmap, x, y, w, h, null, true)
        val complete =
            Bitmap.createScaledBitmap(cutBitmap, targetWidth, targetHeight, true)
        BitmapUtils.ensureDir(dir)
        val file = File(dir, "tmp_" + System.currentTimeMillis() + "." + extension)
        val format: Bitmap.CompressFormat
        // Only the exact lower-case "png" selects PNG; any other format string yields JPEG.
        format = if (isPng.isPng()) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        val fos = FileOutputStream(file)
        complete.compress(format, quality, fos)
        fos.flush()
        fos.close()
        // The source bitmap is recycled here as well, so the caller must not draw or read it after
        // invoking this task.
        bitmap.recycle()
        cutBitmap.recycle()
        complete.recycle()
        return file
    }
}
