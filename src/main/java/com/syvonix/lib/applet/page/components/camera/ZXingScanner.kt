/*
 * Decodes barcodes and QR codes from camera preview frames on a background handler thread. `start`
 * asks the camera for one frame, on the main thread. Each NV21 frame goes to the "Scanning" thread
 * and is decoded, first with the camera orientation applied and then unrotated. A miss requests
 * another frame. A hit goes to the callback, whose return value decides whether more frames are
 * requested. `stop` clears the callback, quits the thread and releases the beep player.
 */
package com.syvonix.lib.applet.page.components.camera

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.media.ICamera
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer

class ZXingScanner(context: Context,
                   private val camera: ICamera,
                   support1DCode: Boolean,
                   supportQRCode: Boolean) {

    interface OnScanCallback {
        fun onScanResult(result: Result): Boolean
    }

    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private val scanThread: HandlerThread = HandlerThread("Scanning")

    /**
     * The handler is lazy because the looper of `scanThread` exists only once the thread is
     * running, and `start` starts it before any frame is requested.
     */
    private val scanHandlerLazy = lazy {
        Handler(scanThread.looper, object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                if (msg.what == MSG_NEXT_FRAME) {
                    val nv21: ByteArray = msg.obj as ByteArray
                    val result = decode(nv21)
                    if (result == null) {
                        startScan()
                    } else {
                        val lastRes = lastResult
                        // While scanning continues, a frame whose text matches the previous result
                        // is skipped, with no callback and no beep. For example, after "ABC" is
                        // reported, a second "ABC" just requests the next frame.
                        if (continueScan && lastRes != null && result.text == lastRes.text) {
                            lastResult = result
                            startScan()
                            return true
                        }
                        // After `stop` the callback is null, so the result is dropped and no
                        // further frame is requested.
                        scanCallback?.let { callback ->
                            val next = callback.onScanResult(result)
                            playBeep()
                            if (next) {
                                startScan()
                            }
                            continueScan = next
                        }
                    }
                    // A failed frame also lands here and sets `lastResult` to null. So "ABC", then
                    // a miss, then "ABC" reports "ABC" twice.
                    lastResult = result
                }
                return true
            }
        })
    }
    private val scanHandler by scanHandlerLazy

    private val frameCallback = FrameCallback()
    private var isScanning = false
    private var continueScan = false
    private var lastResult: Result? = null
    private val reader = MultiFormatReader()

    private val beepPlayer: MediaPlayer = MediaPlayer.create(context, R.raw.beep)

    init {
        val formats = mutableListOf<BarcodeFormat>()
        if (support1DCode) {
            formats.addAll(listOf(
                    BarcodeFormat.UPC_A,
                    BarcodeFormat.UPC_E,
                    BarcodeFormat.EAN_13,
                    BarcodeFormat.EAN_8,
                    BarcodeFormat.RSS_14,
                    BarcodeFormat.RSS_EXPANDED,
                    BarcodeFormat.CODE_39,
                    BarcodeFormat.CODE_93,
                    BarcodeFormat.CODE_128,
                    BarcodeFormat.ITF,
                    BarcodeFormat.CODABAR
            ))
        }
        if (supportQRCode) {
            formats.add(BarcodeFormat.QR_CODE)
        }
        // If both support flags are false, the allowed format list is empty.
        reader.setHints(mapOf(
                DecodeHintType.POSSIBLE_FORMATS to formats,
                DecodeHintType.TRY_HARDER to true,
                DecodeHintType.CHARACTER_SET to Charsets.UTF_8
        ))
    }

    @Synchronized
    private fun playBeep() {
        // The check keeps the beep from sounding after `stop` has released the player.
        if (isScanning) beepPlayer.start()
    }

    @Synchronized
    private fun startScan() {
        // The callback is one-shot, so each decode cycle receives exactly one frame. Registration
        // is posted to the main thread whichever thread calls this.
        mainHandler.post {
            camera.setOneShotFrameCallback(frameCallback)
        }
    }

    private inner class FrameCallback : ICamera.OnFrameCallback {
        override fun onFrame(nv21Frame: ByteArray, frameSize: ICamera.Size) {
            // Drops frames that arrive after `stop`.
            if (!isScanning) {
                return
            }
            scanHandler.obtainMessage(MSG_NEXT_FRAME, nv21Frame).sendToTarget()
        }
    }

    private var scanCallback: OnScanCallback? = null

    fun start(callback: OnScanCallback) {
        if (isScanning) {
            return
        }
        this.scanCallback = callback
        scanThread.start()
        beepPlayer.setVolume(0.1f, 0.1f)
        startScan()
        isScanning = true
    }

    @Synchronized
    fun stop() {
        if (!isScanning) {
            return
        }
        lastResult = null
        scanCallback = null
        scanThread.quitSafely()
        beepPlayer.stop()
        beepPlayer.release()
        isScanning = false
    }

    private fun decode(nv21Frame: ByteArray): Result? {
        return decode(nv21Frame, camera.previewSize)
    }

    private fun decode(nv21Frame: ByteArray, frameSize: ICamera.Size): Result? {
        val width = frameSize.width
        val height = frameSize.height
        val source = buildSource(nv21Frame, width, height, camera.orientationDegrees)
        // Retry without rotation when the oriented frame yields nothing
        return decode(BinaryBitmap(HybridBinarizer(source))) ?: run {
            val rotated = buildSource(nv21Frame, width, height, 0)
            return@run decode(BinaryBitmap(HybridBinarizer(rotated)))
        }
    }

    private fun decode(bitmap: BinaryBitmap): Result? {
        return try {
            // `decodeWithState` uses the hints set in `init`. Any failure, such as no code being
            // found, becomes null. `reset` clears the reader between attempts.
            reader.decodeWithState(bitmap)
        } catch (e: Throwable) {
            null
        } finally {
            reader.reset()
        }
    }

    private fun buildSource(nv21Frame: ByteArray, width: Int, height: Int, orientationDegrees: Int): PlanarYUVLuminanceSource {
        return if (orientationDegrees == 90) {
            // Rotate the luminance plane 90 degrees clockwise
            val input = nv21Frame
            val output = ByteArray(nv21Frame.size)
            for (y in 0 until height) {
                for (x in 0 until width)
                    // Pixel (x, y) moves to row x, column height-1-y. For example, with width 4
                    // and height 2, input index 1 (x=1, y=0) goes to output index 1*2+2-0-1 = 3.
                    output[x * height + height - y - 1] = input[x + y * width]
            }
            // Width and height are swapped for the rotated plane. Only the first width*height
            // bytes are filled and read. The final `true` asks ZXing to mirror the image
            // horizontally.
            PlanarYUVLuminanceSource(output, height, width, 0, 0, height, width, true)
        } else {
            PlanarYUVLuminanceSource(nv21Frame, width, height, 0, 0, width, height, true)
        }
    }

    companion object {
        private val TAG = ZXingScanner::class.java.simpleName
        private const val MSG_NEXT_FRAME = 1
    }
}
