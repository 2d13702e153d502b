// Stand-in for the ID-card OCR SDK's recogniser base class (not served): image helpers for the
// recognisers in the tree. Not the vendor's code.
package com.pelrofen.idcardscan.sdk.key;

import android.graphics.Bitmap;

import com.pelrofen.nativelib.IDCardScan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SDK {
    /** Without the native engine there is no cropped card photo. */
    protected Bitmap getRawPhoto(byte[] imageData, int widthStep, int height, IDCardScan.Result result) {
        return null;
    }

    protected String getDateAsName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    protected String getDateAsNameOriImg() {
        return getDateAsName() + "_ori";
    }

    protected String getDateAsNameTrimImg() {
        return getDateAsName() + "_trim";
    }

    protected void saveBitmap(String folder, String name, Bitmap bitmap) {
        File dir = new File(folder);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // the caller goes on without the saved image
        }
    }
}
