/*
 * Supports the scanning flow with stateless helpers. Regex predicates classify scanned text, ZXing
 * decodes a code from an image file and renders a QR bitmap with an optional centred logo, and a
 * camera helper toggles the torch. The dialog builders show confirmation dialogs, and most of them
 * go through the private showDialog. The only shared state is the three compiled patterns, which
 * are immutable and safe to read from any caller.
 */
package com.xiaomi.jr.qrcodescanner;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.miui.supportlite.app.Activity;
import com.miui.supportlite.app.AlertDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.qrcodescanner.decode.BitmapLuminanceSource;
import com.xiaomi.jr.qrcodescanner.decode.CameraManager;
import com.xiaomi.jr.qrcodescanner.format.BarcodeFormats;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

public class QrCodeHelper {

    /**
     * Five alternatives. matches() needs the whole string to match, so a link embedded in other
     * text does not count.
     */
    private static final Pattern wechatUrlPattern =
            Pattern.compile("(http:\\/\\/weixin.qq.com\\/.*"
                    + "|.*\\.wechat.com\\/.*"
                    + "|wxp:\\/\\/.*"
                    + "|weixin:\\/\\/.*"
                    + "|https:\\/\\/wx\\.tenpay\\.com\\/f2f.*)");

    private static final Pattern schemePattern = Pattern.compile(".*:\\/\\/.*");

    /**
     * Requires http or https, at most one alphabetic subdomain label, one of three fixed hosts,
     * then "/qrpay/" followed by exactly 20 letters or digits. Anything may follow after that.
     */
    private static final Pattern qrPayUrlPattern =
            Pattern.compile(
                    "https?://([a-zA-Z]+\\.)?(m\\.pay\\.xiaomi\\.com|m\\.mipay\\.com|m\\.pay\\.mipay\\.com)"
                            + "/qrpay/[0-9a-zA-Z]{20}.*");

    /**
     * Null or empty input returns false before any pattern runs, the same guard used in isUrl and
     * isWechatUrl.
     */
    public static boolean isMiQrPayUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return qrPayUrlPattern.matcher(url).matches();
    }

    public static boolean isUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return schemePattern.matcher(url).matches();
    }

    public static boolean isWechatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return wechatUrlPattern.matcher(url).matches();
    }

    /**
     * Runs synchronously on the calling thread and reports only through the callback. A null
     * callback is allowed, and the outcome is then discarded.
     */
    public static void decodeImageFile(String path, DecodeCallback callback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image dimensions into options without allocating pixels,
        // so the sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // Downsample so the decoded image is roughly 400px high
        int sampleSize = (int) (options.outHeight / (float) 400);
        // The division truncates. An 1800px-high image gives 4, while anything under 400px gives
        // 0, which is clamped to 1 (full size).
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        MultiFormatReader reader = new MultiFormatReader();
        Hashtable<DecodeHintType, Vector<BarcodeFormat>> hints = new Hashtable<>(2);
        Vector<BarcodeFormat> formats = new Vector<>();
        // formats has just been created and is empty, so the POSSIBLE_FORMATS hint is always the
        // full BarcodeFormats.DECODE_FORMATS list.
        if (formats.isEmpty()) {
            formats = new Vector<>();
            formats.addAll(BarcodeFormats.DECODE_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);

        Result rawResult = null;

        try {
            // Any exception, including ZXing finding no code, is caught below and leaves rawResult
            // null, which routes to onDecodeFailed.
            rawResult = reader.decodeWithState(
                    new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap))));

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (rawResult != null) {
            if (callback != null) {
                // The callback receives the downsampled bitmap, not one at the file's full
                // resolution.
                callback.onDecoded(bitmap, rawResult.getText());
            }
        } else {
            if (callback != null) {
                callback.onDecodeFailed();
            }
        }
    }

    public static void openDeeplink(Activity activity, String code) {
        DeeplinkUtils.openDeeplink(activity, null, code);
    }

    /**
     * Confirming opens the URL with whatever app handles ACTION_VIEW and finishes the activity
     * only if that launch succeeds. If no app can handle it, a toast appears and the activity
     * stays open. Analytics tracking runs in both cases.
     */
    public static void showUntrustedUrlDialog(final Activity activity, String url) {
        showDialog(activity, activity.getString(R.string.scan_untrusted_url),
                (dialog, which) -> {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                        activity.finish();
                    } catch (ActivityNotFoundException e) {
                        Utils.showToast(activity, R.string.open_url_failed);
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }, "open_untrusted_url");
    }

    /**
     * Returns null for empty data or when ZXing cannot encode it. Otherwise returns a width×height
     * ARGB bitmap with black modules on white.
     */
    public static Bitmap encodeQrCode(String dataStr, int width, int height, Bitmap logo) {
        if (TextUtils.isEmpty(dataStr)) {
            return null;
        }
        try {
            // Scale the logo bitmap to fit in the QRCode
            Bitmap logoSrc = scaleBitmap(logo, width, height);
            int offsetX = width / 2;
            int offsetY = height / 2;
            // Without a logo both sizes stay 0. The logo rectangle is then empty, and every pixel
            // comes from the matrix.
            int logoWidth = 0;
            int logoHeight = 0;
            if (logoSrc != null) {
                logoWidth = logoSrc.getWidth();
                logoHeight = logoSrc.getHeight();
                // Centres the logo. For a 500×500 code and a 100×50 logo, the offsets are
                // (500-100)/2=200 and (500-50)/2=225.
                offsetX = (width - logoWidth) / 2;
                offsetY = (height - logoHeight) / 2;
            }

            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // The highest error-correction level lets modules hidden under the logo still be
            // recovered. A zero margin drops the quiet zone so the code fills the bitmap.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 0);
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            BitMatrix bitMatrix = qrCodeWriter
                    .encode(dataStr, com.google.zxing.BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (x >= offsetX && x < offsetX + logoWidth && y >= offsetY
                            && y < offsetY + logoHeight) {
                        int pixel = logoSrc.getPixel(x - offsetX, y - offsetY);
                        // A pixel value of 0 is fully transparent black. Such logo pixels show the
                        // QR module underneath instead of blanking it.
                        if (pixel == 0) {
                            if (bitMatrix.get(x, y)) {
                                pixel = 0xff000000;
                            } else {
                                pixel = 0xffffffff;
                            }
                        }
                        // The pixel array is row-major, so index y*width+x matches the stride of
                        // width passed to setPixels.
                        pixels[y * width + x] = pixel;
                    } else {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * width + x] = 0xff000000;
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scales uniformly so the logo fits within one fifth of each dimension while keeping its
     * aspect ratio. For 500×500 and a 200×100 logo, scaleX=100/200=0.5 and scaleY=100/100=1.0, so
     * min gives 0.5 and a 100×50 result.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int absoluteWidth, int absoluteHeight) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        float scaleX = absoluteWidth * 1.0f / 5 / bitmap.getWidth();
        float scaleY = absoluteHeight * 1.0f / 5 / bitmap.getHeight();
        float scale = Math.min(scaleX, scaleY);
        matrix.postScale(scale, scale);
        // The final true enables filtering, which smooths the logo when it is shrunk.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Reads the current parameters, changes only the flash mode and writes them back. It does
     * nothing when CameraManager holds no camera.
     */
    public static void setFlashlight(boolean enable) {
        if (enable) {
            Camera camera = CameraManager.get().getCamera();
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode("torch");
                camera.setParameters(parameters);
            }
        } else {
            Camera camera = CameraManager.get().getCamera();
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode("off");
                camera.setParameters(parameters);
            }
        }
    }

    public static void openInApp(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // setPackage limits resolution to this app's own components. If none of them handles the
        // URI, startActivity throws, and that is not caught here.
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
    }

    /**
     * The negative button runs cancel. The positive button tries to launch the chat app and then
     * always runs confirm and tracking, whether or not the launch worked.
     */
    public static void showOpenWechatDialog(Activity activity, DialogInterface.OnClickListener confirm,
                                            DialogInterface.OnClickListener cancel) {
        Utils.showDialog(
                new AlertDialog.Builder(activity)
                        .setMessageRes(R.string.wechat_qrcode_message)
                        .setNegativeButton(R.string.button_back, (dialog, which) -> {
                            cancel.onClick(dialog, which);
                        })
                        .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                            try {
                                // getLaunchIntentForPackage returns null when the package is not
                                // installed. The resulting exception from putExtra is swallowed by
                                // the catch, so confirm still runs.
                                Intent intent = activity.getPackageManager()
                                        .getLaunchIntentForPackage("com.tencent.mm");
                                intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                // WeChat missing or not launchable: ignored
                            }
                            confirm.onClick(dialog, which);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        })
                        .setCancelable(false)
                        .create(),
                activity.getSupportFragmentManager(), "decode_failure");
    }

    public static void showUnsupportedDialog(final Activity activity, String result,
                                             DialogInterface.OnClickListener listener) {
        // The message is the localized prefix, then ": ", then the raw scanned text.
        showDialog(activity, activity.getString(R.string.scan_unsupport_message) + ": " + result,
                listener, "unsupport_result");
    }


    public static void showErrorDialog(final Activity activity,
                                       int stringId,
                                       DialogInterface.OnClickListener listener) {
        showDialog(activity, activity.getString(stringId), listener, "decode_failure");
    }

    /**
     * Builds a single-button dialog that back presses and outside touches cannot dismiss, so the
     * button is the only exit. The listener is invoked directly, so callers must pass a non-null
     * one. The tag and fragment manager are handed to Utils.showDialog.
     */
    private static void showDialog(final Activity activity,
                                   String message,
                                   DialogInterface.OnClickListener listener,
                                   String tag) {
        Utils.showDialog(
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(R.string.button_confirm, (dialog, which) -> {
                            listener.onClick(dialog, which);
                        })
                        .setCancelable(false)
                        .create(),
                activity.getSupportFragmentManager(), tag);
    }

    /**
     * Each decodeImageFile call invokes exactly one of these methods, on the calling thread, when
     * the callback is non-null.
     */
    public interface DecodeCallback {

        void onDecoded(Bitmap bitmap, String result);

        void onDecodeFailed();
    }
}
