package com.xiaomi.jr.qrcodescanner.format;

import com.google.zxing.BarcodeFormat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The code formats the scanner decodes: QR codes and the common 1D product and payment codes.
 */
public final class BarcodeFormats {
    /**
     * Read-only; adding to it throws UnsupportedOperationException.
     */
    public static final Set<BarcodeFormat> DECODE_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.QR_CODE,
            BarcodeFormat.CODE_128,
            BarcodeFormat.EAN_13,
            BarcodeFormat.UPC_A));

    private BarcodeFormats() {
    }
}
